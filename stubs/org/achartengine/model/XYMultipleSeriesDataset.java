// Stand-in for the achartengine charting library (org.achartengine.model.XYMultipleSeriesDataset):
// the series of one chart, in drawing order.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
	private final List<XYSeries> series = new ArrayList<XYSeries>();

	/** Series count. */
	public synchronized int a() { return series.size(); }
	/** Removes the series at index. */
	public synchronized void a(int index) { series.remove(index); }
	public synchronized void a(XYSeries s) { series.add(s); }
	public void addSeries(XYSeries s) { a(s); }
	/** Series at index. */
	public synchronized XYSeries b(int index) { return series.get(index); }
}
