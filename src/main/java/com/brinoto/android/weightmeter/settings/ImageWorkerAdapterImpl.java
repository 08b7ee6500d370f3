/*
 * Stores photo records in an in-memory list behind the DataCollection operations, with get handing
 * back each record's photo URI rather than the record itself. The static helpers share named
 * instances through the AdapterHolder singleton: getOrCreateAdapter registers a new one on the
 * first use of a name, and deleteAdapter drops that registration. Callers asking for the same name
 * get one shared object and its list.
 */
package com.brinoto.android.weightmeter.settings;

import android.util.Log;

import com.brinoto.android.weightmeter.pojos.PhotoRecord;
import com.brinoto.android.weightmeter.util.DataCollection;

import java.util.ArrayList;
import java.util.List;

public class ImageWorkerAdapterImpl extends DataCollection {

	public static final String[] sampleUris = {
		"file:///mnt/sdcard/dcim/Camera/2012-04-19_14-30-28_463.jpg",
		"file:///mnt/sdcard/dcim/Camera/2012-04-19_14-30-40_409.jpg",
		"file:///mnt/sdcard/dcim/Camera/2012-04-19_14-30-57_923.jpg",
		"file:///mnt/sdcard/dcim/Camera/2012-04-19_14-31-15_65.jpg",
		"file:///mnt/sdcard/dcim/Camera/2012-04-19_15-04-18_714.jpg",
		"file:///mnt/sdcard/dcim/Camera/2012-04-19_15-04-28_571.jpg",
		"file:///mnt/sdcard/dcim/Camera/2012-04-19_15-04-46_223.jpg",
		"file:///mnt/sdcard/Pictures/WeightMeter/sample_image_01.jpg",
		"file:///mnt/sdcard/Pictures/WeightMeter/sample_image_02.jpg",
		"file:///mnt/sdcard/Pictures/WeightMeter/sample_image_03.jpg",
		"file:///mnt/sdcard/Pictures/WeightMeter/sample_image_04.jpg",
		"file:///mnt/sdcard/Pictures/WeightMeter/sample_image_05.jpg",
		"file:///mnt/sdcard/Pictures/WeightMeter/sample_image_06.jpg",
		"file:///mnt/sdcard/Pictures/WeightMeter/sample_image_07.jpg",
		"file:///mnt/sdcard/Pictures/WeightMeter/sample_image_08.jpg",
		"file:///mnt/sdcard/Pictures/WeightMeter/sample_image_09.jpg",
		"file:///mnt/sdcard/Pictures/WeightMeter/sample_image_10.jpg",
		"file:///mnt/sdcard/Pictures/WeightMeter/sample_image_11.jpg",
		"file:///mnt/sdcard/Pictures/WeightMeter/sample_image_12.jpg"
	};
	
	/**
	 * Only reported through capacity(); no method here consults it when adding.
	 */
	private int capacity;
	private List records = new ArrayList();
	
	public ImageWorkerAdapterImpl () {
		this.capacity = 3;
	}
	
	public ImageWorkerAdapterImpl(int capacity) {
		this.capacity = capacity;
	}
	
	/**
	 * When the name is already registered, the stored adapter is returned and the capacity
	 * argument is ignored: a first call with ("a", 5) creates capacity 5, and a later call with
	 * ("a", 10) returns that same adapter, still at 5.
	 */
	public static DataCollection getOrCreateAdapter(String name, int capacity) {
		AdapterHolder adapterHolder = AdapterHolder.getInstance();
		DataCollection adapter = null;
		
		if (adapterHolder.containsAdapter(name)) {
			Log.d("ImageWorkerAdapterImpl", "adapter " + name + " found");
			adapter = adapterHolder.getAdapter(name);
		} else {
			Log.d("ImageWorkerAdapterImpl", "adapter " + name + " not found, creating new");
			adapter = new ImageWorkerAdapterImpl(capacity);
			adapterHolder.addAdapter(name, adapter);
		}
		
		return adapter;
	}
	
	/**
	 * Does nothing for an unknown name; code still holding the removed adapter keeps its records.
	 */
	public static void deleteAdapter(String name) {
		AdapterHolder adapterHolder = AdapterHolder.getInstance();
		
		if (adapterHolder.containsAdapter(name)) {
			Log.d("ImageWorkerAdapterImpl", "adapter " + name + " found, deleting");
			adapterHolder.removeAdapter(name);
		}
	}
	
	@Override
	public int capacity() {
		return this.capacity;
	}

	/**
	 * Returns the photo URI, not the record; an index out of range, or a slot holding something
	 * other than a PhotoRecord, yields null.
	 */
	@Override
	public Object get(int index) {
		if (this.records == null) return null;
		
		if (index >= 0 && index < this.records.size()) {
			Object rec = this.records.get(index);
			if (rec instanceof PhotoRecord) {
				PhotoRecord photoRecord = (PhotoRecord) rec;
				return photoRecord.getPhotoUri();
			}
		}
		
		return null;
	}

	/**
	 * Matches through List.contains and the stored objects' equals, not by photo record id as add
	 * does.
	 */
	@Override
	public boolean contains(Object o) {
		if (o == null) return false;
		return this.records.contains(o);
	}

	@Override
	public int size() {
		return this.records == null ? 0 : this.records.size();
	}

	/**
	 * Returns the removed object, or null for an index outside 0..size-1.
	 */
	@Override
	public Object removeAt(int index) {
		if (this.records == null || index < 0 || index >= this.records.size()) return null;
		return this.records.remove(index);
	}

	/**
	 * Only PhotoRecord pairs are compared, so other objects are always appended; with stored ids 4
	 * and 7, a record with id 7 returns false, while one with id 9 is appended and returns true.
	 */
	@Override
	public boolean add(Object o) {
		if (o == null) return false;
		
		boolean alreadyContains = false;
		
		// A photo record is skipped when one with the same id is already stored
		if (o instanceof PhotoRecord) {
			int len = this.records.size();
			for (int i = 0; i < len; i++) {
				Object rec = this.records.get(i);
				if (rec instanceof PhotoRecord) {
					if (((PhotoRecord) o).getPhotoRecordId() == ((PhotoRecord) rec).getPhotoRecordId()) {
						alreadyContains = true;
						break;
					}
				}
			}
		}
		
		if (alreadyContains) {
			return false;
		}
		
		return this.records.add(o);
	}

	/**
	 * Swaps in a fresh list, so a list obtained earlier from toList keeps the old entries.
	 */
	@Override
	public void clear() {
		this.records = new ArrayList();
	}

	@Override
	public boolean hasIndex(int index) {
		if (this.records == null) return false;
		
		if (index >= 0 && index < this.records.size()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the internal list itself, so changes made through it reach this adapter and bypass
	 * add's id check.
	 */
	@Override
	public List toList() {
		return this.records == null ? new ArrayList() : this.records;
	}

}
