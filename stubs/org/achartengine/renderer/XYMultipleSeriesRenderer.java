// Stand-in for the achartengine charting library (org.achartengine.renderer.XYMultipleSeriesRenderer):
// the look of a whole chart (sizes, colours, titles, margins, one or more y scales), its visible
// window, which the chart view writes back on zoom and pan, and the series renderers.
// The short names are those the code calls; NaN in a range means "fit the data".
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
	public float titleSize = 15, legendSize = 12, axisTitleSize = 12, labelsSize = 10, pointSize = 3;
	public float zoomRate = 1.5f;
	public int axesColor = Color.LTGRAY, gridColor = Color.DKGRAY, xLabelsColor = Color.LTGRAY, labelsColor = Color.LTGRAY;
	public int backgroundColor = Color.BLACK, marginsColor = Color.BLACK;
	public boolean applyBackground = false, showLegend = true, showGridH = false, showGridV = false;
	public boolean panX = true, panY = true, zoomX = true, zoomY = true, zoomEnabled = true, zoomButtonsVisible = false;
	public int selectableBuffer = 15;
	public int xLabelsCount = 5;
	public double barSpacing = 0;
	public int[] margins = {20, 30, 10, 20};
	public String title = "", xTitle = "";
	public Paint.Align xLabelsAlign = Paint.Align.CENTER;
	public final int scaleCount;
	public final String[] yTitle;
	public final int[] yLabelsColor;
	public final Paint.Align[] yAxisAlign, yLabelsAlign;
	public final double[] minX, maxX, minY, maxY;
	/** Text labels on the x axis, by x value; when present they replace the numeric ones. */
	public final TreeMap<Double, String> xTextLabels = new TreeMap<Double, String>();
	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();

	public XYMultipleSeriesRenderer() {
		this(1);
	}

	public XYMultipleSeriesRenderer(int scaleCount) {
		this.scaleCount = scaleCount;
		yTitle = new String[scaleCount];
		Arrays.fill(yTitle, "");
		yLabelsColor = new int[scaleCount];
		Arrays.fill(yLabelsColor, Color.LTGRAY);
		yAxisAlign = new Paint.Align[scaleCount];
		Arrays.fill(yAxisAlign, Paint.Align.LEFT);
		yLabelsAlign = new Paint.Align[scaleCount];
		Arrays.fill(yLabelsAlign, Paint.Align.CENTER);
		minX = nanArray(scaleCount);
		maxX = nanArray(scaleCount);
		minY = nanArray(scaleCount);
		maxY = nanArray(scaleCount);
	}

	private static double[] nanArray(int n) {
		double[] d = new double[n];
		Arrays.fill(d, Double.NaN);
		return d;
	}

	// text sizes
	/** Chart title size. */
	public void a(float size) { titleSize = size; }
	/** Legend text size. */
	public void c(float size) { legendSize = size; }
	/** Axis title size. */
	public void f(float size) { axisTitleSize = size; }
	/** Label text size. */
	public void b(float size) { labelsSize = size; }
	/** Point marker size. */
	public void g(float size) { pointSize = size; }
	/** Zoom rate. */
	public void e(float rate) { zoomRate = rate; }

	// colours
	/** Axes colour. */
	public void c(int color) { axesColor = color; }
	/** Grid colour. */
	public void t(int color) { gridColor = color; }
	/** X labels colour. */
	public void x(int color) { xLabelsColor = color; }
	/** Y labels colour of a scale. */
	public void a(int scale, int color) { yLabelsColor[scale] = color; }
	/** Colour of the titles. */
	public void d(int color) { labelsColor = color; }
	/** Background colour of the plot area. */
	public void b(int color) { backgroundColor = color; }
	/** Colour around the plot area. */
	public void s(int color) { marginsColor = color; }
	/** Applies the background and margin colours. */
	public void a(boolean apply) { applyBackground = apply; }

	// switches
	/** Shows the legend. */
	public void d(boolean show) { showLegend = show; }
	/** Horizontal grid lines (at the y labels). */
	public void b(boolean show) { showGridH = show; }
	/** Vertical grid lines (at the x labels). */
	public void c(boolean show) { showGridV = show; }
	/** Pan in x and y. */
	public void a(boolean x, boolean y) { panX = x; panY = y; }
	/** Zoom in x and y. */
	public void b(boolean x, boolean y) { zoomX = x; zoomY = y; }
	/** Pinch zoom enabled. */
	public void f(boolean enabled) { zoomEnabled = enabled; }
	/** Built-in zoom buttons (never drawn here). */
	public void e(boolean visible) { zoomButtonsVisible = visible; }
	/** Touch buffer around points (kept, not used by this stand-in). */
	public void e(int buffer) { selectableBuffer = buffer; }
	/** Number of numeric x labels. */
	public void q(int count) { xLabelsCount = count; }
	/** Gap between bar groups, in pixels. */
	public void e(double spacing) { barSpacing = spacing; }

	// alignment and margins
	/** Side of the y axis of a scale (LEFT or RIGHT). */
	public void b(Paint.Align align, int scale) { yAxisAlign[scale] = align; }
	/** Y labels alignment of a scale. */
	public void a(Paint.Align align, int scale) { yLabelsAlign[scale] = align; }
	/** X labels alignment. */
	public void a(Paint.Align align) { xLabelsAlign = align; }
	/** Y labels alignment of scale 0. */
	public void b(Paint.Align align) { yLabelsAlign[0] = align; }
	/** Margins {top, left, bottom, right}. */
	public void a(int[] margins) { this.margins = margins; }

	// titles
	public void a(String chartTitle) { title = chartTitle; }
	/** X axis title. */
	public void b(String title) { xTitle = title; }
	/** Y axis title of scale 0. */
	public void c(String title) { yTitle[0] = title; }
	public void a(String title, int scale) { yTitle[scale] = title; }

	// visible window per scale: setters X min, X max, Y min, Y max
	public void a(double value, int scale) { minX[scale] = value; }
	public void b(double value, int scale) { maxX[scale] = value; }
	public void c(double value, int scale) { minY[scale] = value; }
	public void d(double value, int scale) { maxY[scale] = value; }
	/** Y min of a scale. */
	public double m(int scale) { return minY[scale]; }
	/** Y max of a scale. */
	public double o(int scale) { return maxY[scale]; }
	/** X min of a scale. */
	public double i(int scale) { return minX[scale]; }
	/** X max of a scale. */
	public double k(int scale) { return maxX[scale]; }
	// the same for scale 0
	public void a(double value) { minX[0] = value; }
	public void b(double value) { maxX[0] = value; }
	public void c(double value) { minY[0] = value; }
	public void d(double value) { maxY[0] = value; }
	public double M() { return minY[0]; }
	public double N() { return maxY[0]; }
	public double K() { return minX[0]; }
	public double L() { return maxX[0]; }

	// x text labels
	/** Removes all x text labels. */
	public synchronized void Q() { xTextLabels.clear(); }
	/** Adds an x text label. */
	public synchronized void a(double x, String text) { xTextLabels.put(x, text); }

	// series renderers
	public synchronized void a(SimpleSeriesRenderer renderer) { renderers.add(renderer); }
	public void addSeriesRenderer(SimpleSeriesRenderer renderer) { a(renderer); }
	/** Series renderer at index. */
	public synchronized SimpleSeriesRenderer a(int index) { return renderers.get(index); }
	/** Removes a series renderer. */
	public synchronized void b(SimpleSeriesRenderer renderer) { renderers.remove(renderer); }
	/** Series renderer count. */
	public synchronized int c() { return renderers.size(); }
}
