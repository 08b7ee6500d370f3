// Stand-in for the achartengine charting library (org.achartengine.chart.PointStyle): the point
// markers a line series can use.
package org.achartengine.chart;

public enum PointStyle {
	POINT, CIRCLE, SQUARE
}
