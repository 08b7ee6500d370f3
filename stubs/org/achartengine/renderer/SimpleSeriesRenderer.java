// Stand-in for the achartengine charting library (org.achartengine.renderer.SimpleSeriesRenderer):
// how one series is drawn (colour, value labels, legend entry, stroke).
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.text.NumberFormat;

public class SimpleSeriesRenderer {
	public int color = Color.BLUE;
	public boolean displayValues = false;
	public float valuesSize = 10;
	public float valuesSpacing = 5;
	public Paint.Align valuesAlign = Paint.Align.CENTER;
	public NumberFormat valuesFormat;
	public boolean showLegendItem = true;
	public BasicStroke stroke = BasicStroke.a;

	/** Series colour. */
	public void a(int color) { this.color = color; }
	public void setColor(int color) { this.color = color; }
	/** Draws the values beside the points or bars. */
	public void a(boolean display) { displayValues = display; }
	/** Value text size. */
	public void a(float size) { valuesSize = size; }
	/** Distance between a value and its point. */
	public void b(float spacing) { valuesSpacing = spacing; }
	public void a(Paint.Align align) { valuesAlign = align; }
	public void a(NumberFormat format) { valuesFormat = format; }
	/** Whether the series has an entry in the legend. */
	public void b(boolean show) { showLegendItem = show; }
	public void setStroke(BasicStroke stroke) { this.stroke = stroke; }
}
