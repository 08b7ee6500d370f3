/*
 * Keeps a process-wide map from names to DataCollection objects, and getInstance returns the
 * instance held by AdapterHolderInstance. Because the map is a plain HashMap, adding under a name
 * already present replaces the earlier adapter, and getAdapter returns null for an unknown name.
 */
package com.brinoto.android.weightmeter.settings;

import android.util.Log;

import com.brinoto.android.weightmeter.util.DataCollection;

import java.util.HashMap;
import java.util.Map;

public class AdapterHolder {
	private Map adapters;
	
	AdapterHolder() {
		Log.d("ImageWoekerAdapterImplHolder", "creating ImageWorkerAdapterHolder instance");
		this.adapters = new HashMap();
	}
	
	public static AdapterHolder getInstance() {
		Log.d("ImageWoekerAdapterImplHolder", "getting ImageWorkerAdapterHolder singleton instance");
		return AdapterHolderInstance.instance;
	}
	
	public void addAdapter(String name, DataCollection adapter) {
		this.adapters.put(name, adapter);
	}
	
	public boolean containsAdapter(String name) {
		return this.adapters.containsKey(name);
	}
	
	public DataCollection getAdapter(String name) {
		return (DataCollection) this.adapters.get(name);
	}
	
	public void removeAdapter(String name) {
		this.adapters.remove(name);
	}
}
