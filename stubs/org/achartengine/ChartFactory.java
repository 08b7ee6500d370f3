// Stand-in for the achartengine charting library (org.achartengine.ChartFactory): builds the two
// chart views the app uses.
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
	/** Line chart with dates on the x axis (x in epoch milliseconds, labels in datePattern). */
	public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String datePattern) {
		return new GraphicalView(context, dataset, renderer, datePattern, false);
	}

	/** Bar chart, the series side by side at each x. */
	public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		return new GraphicalView(context, dataset, renderer, null, true);
	}
}
