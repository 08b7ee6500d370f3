// Stand-in for the achartengine charting library (org.achartengine.chart.BarChart): only the bar
// type the code passes to ChartFactory.getBarChartView.
package org.achartengine.chart;

public class BarChart {
	public enum Type {
		DEFAULT
	}
}
