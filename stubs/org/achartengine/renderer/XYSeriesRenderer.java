// Stand-in for the achartengine charting library (org.achartengine.renderer.XYSeriesRenderer): a
// line series renderer with line width and point markers.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
	public float lineWidth = 1;
	public boolean fillPoints = false;
	public PointStyle pointStyle = PointStyle.POINT;

	/** Line width. */
	public void c(float width) { lineWidth = width; }
	/** Fills the point markers. */
	public void c(boolean fill) { fillPoints = fill; }
	public void a(PointStyle style) { pointStyle = style; }
	public void setPointStyle(PointStyle style) { pointStyle = style; }
	public PointStyle r() { return pointStyle; }
}
