// Stand-in for the achartengine charting library (org.achartengine.GraphicalView): a view that
// draws the dataset with its renderer on every draw (time line chart or grouped bar chart), zooms
// and pans, writing the visible window back into the renderer, and renders itself to a Bitmap.
package org.achartengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	/** Date pattern of the x labels of a time chart; null for a bar chart. */
	private final String datePattern;
	private final boolean bar;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ScaleGestureDetector scaleDetector;
	// plot area of the last draw
	private float left, top, right, bottom;
	private float lastX, lastY;
	private boolean dragging;

	/**
	 * Unlike achartengine, whose public constructor takes a Context and an AbstractChart that does
	 * the drawing, this stub's constructor is package-private and takes the dataset, the renderer,
	 * a date pattern and a bar flag; the view then draws the chart itself.
	 */
	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String datePattern, boolean bar) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.datePattern = datePattern;
		this.bar = bar;
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				if(GraphicalView.this.renderer.zoomEnabled) { zoom(detector.getScaleFactor()); }
				return true;
			}
		});
	}

	public void setZoomRate(float rate) { renderer.e(rate); }
	/** Zooms in by the zoom rate. */
	public void a() { zoom(renderer.zoomRate); }
	/** Zooms out by the zoom rate. */
	public void b() { zoom(1 / renderer.zoomRate); }

	public Bitmap toBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Same as toBitmap. */
	public Bitmap e() { return toBitmap(); }

	/**
	 * This stub returns true for every touch event, even when panning and zooming are both off in
	 * the renderer; achartengine's view passes the event to its touch handler only when pan or
	 * zoom is enabled, and otherwise returns what View.onTouchEvent gives.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch(event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				dragging = true;
				break;
			case MotionEvent.ACTION_MOVE:
				if(dragging && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
					pan(event.getX() - lastX, event.getY() - lastY);
				}
				break;
			default:// a second finger or the end of the gesture stops the drag
				dragging = false;
				break;
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	private void pan(float dx, float dy) {
		synchronized(dataset) {
			synchronized(renderer) {
				if(right <= left || bottom <= top) { return; }
				double[][] ws = windows();
				for(int s = 0; s < ws.length; s++) {
					double[] w = ws[s];
					double sx = renderer.panX ? -dx * (w[1] - w[0]) / (right - left) : 0;
					double sy = renderer.panY ? dy * (w[3] - w[2]) / (bottom - top) : 0;
					setWindow(s, w[0] + sx, w[1] + sx, w[2] + sy, w[3] + sy);
				}
			}
		}
		invalidate();
	}

	private void zoom(float factor) {
		synchronized(dataset) {
			synchronized(renderer) {
				double[][] ws = windows();
				for(int s = 0; s < ws.length; s++) {
					double[] w = ws[s];
					if(renderer.zoomX) { scale(w, 0, factor); }
					if(renderer.zoomY) { scale(w, 2, factor); }
					setWindow(s, w[0], w[1], w[2], w[3]);
				}
			}
		}
		invalidate();
	}

	private static void scale(double[] w, int i, float factor) {
		double center = (w[i] + w[i + 1]) / 2, half = (w[i + 1] - w[i]) / 2 / factor;
		w[i] = center - half;
		w[i + 1] = center + half;
	}

	private void setWindow(int scale, double minX, double maxX, double minY, double maxY) {
		renderer.a(minX, scale);
		renderer.b(maxX, scale);
		renderer.c(minY, scale);
		renderer.d(maxY, scale);
	}

	/** Visible windows {minX, maxX, minY, maxY} of every scale: the renderer's, the data's extent where unset. */
	private double[][] windows() {
		double[][] ws = new double[renderer.scaleCount][];
		for(int s = 0; s < ws.length; s++) { ws[s] = window(s); }
		return ws;
	}

	private double[] window(int scale) {
		XYMultipleSeriesRenderer r = renderer;
		// the x axis is that of scale 0 for all scales
		double[] w = {r.minX[0], r.maxX[0], r.minY[scale], r.maxY[scale]};
		double[] ext = {Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY};
		for(int i = 0, n = dataset.a(); i < n; i++) {
			XYSeries series = dataset.b(i);
			for(int j = 0, m = series.getItemCount(); j < m; j++) {
				double x = series.getX(j), y = series.getY(j);
				ext[0] = Math.min(ext[0], x);
				ext[1] = Math.max(ext[1], x);
				if(series.getScaleNumber() == scale) {
					ext[2] = Math.min(ext[2], y);
					ext[3] = Math.max(ext[3], y);
				}
			}
		}
		if(ext[0] > ext[1]) { ext[0] = 0; ext[1] = 1; }
		else if(ext[0] == ext[1]) { double pad = Math.max(1, Math.abs(ext[0]) * 0.001); ext[0] -= pad; ext[1] += pad; }
		if(bar) { ext[2] = Math.min(ext[2], 0); ext[3] = Math.max(ext[3], 0); }
		if(ext[2] > ext[3]) { ext[2] = 0; ext[3] = 10; }
		else if(ext[2] == ext[3]) { ext[2] -= 1; ext[3] += 1; }
		else { double pad = (ext[3] - ext[2]) * 0.05; ext[2] -= pad; ext[3] += pad; }
		for(int i = 0; i < 4; i++) {
			if(Double.isNaN(w[i]) || Double.isInfinite(w[i])) { w[i] = ext[i]; }
		}
		if(w[1] <= w[0]) { w[1] = w[0] + 1; }
		if(w[3] <= w[2]) { w[3] = w[2] + 1; }
		return w;
	}

	private float toX(double x, double[] w) { return (float) (left + (x - w[0]) * (right - left) / (w[1] - w[0])); }
	private float toY(double y, double[] w) { return (float) (bottom - (y - w[2]) * (bottom - top) / (w[3] - w[2])); }

	/** A round tick step giving about count ticks over range. */
	private static double step(double range, int count) {
		double raw = range / Math.max(1, count), mag = Math.pow(10, Math.floor(Math.log10(raw))), f = raw / mag;
		return (f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10) * mag;
	}

	private static NumberFormat format(double step) {
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(Math.max(0, (int) -Math.floor(Math.log10(step))));
		return nf;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		synchronized(dataset) {
			synchronized(renderer) {
				drawChart(canvas, getWidth(), getHeight());
			}
		}
	}

	private void drawChart(Canvas c, int width, int height) {
		XYMultipleSeriesRenderer r = renderer;
		int[] m = r.margins;
		left = m[1];
		top = m[0];
		right = width - m[3];
		bottom = height - m[2];
		paint.setPathEffect(null);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL);
		if(r.applyBackground) {
			c.drawColor(r.marginsColor);
			paint.setColor(r.backgroundColor);
			c.drawRect(left, top, right, bottom, paint);
		}
		if(right <= left || bottom <= top) { return; }
		int n = Math.min(dataset.a(), r.c());
		double[][] ws = windows();
		boolean[] used = new boolean[ws.length];
		used[0] = true;
		for(int i = 0; i < n; i++) {
			int s = dataset.b(i).getScaleNumber();
			if(s >= 0 && s < used.length) { used[s] = true; }
		}

		// y axes, labels and horizontal grid
		paint.setTextSize(r.labelsSize);
		for(int s = 0; s < ws.length; s++) {
			if(!used[s]) { continue; }
			double[] w = ws[s];
			boolean rightSide = r.yAxisAlign[s] == Paint.Align.RIGHT;
			float axisX = rightSide ? right : left;
			paint.setColor(r.axesColor);
			c.drawLine(axisX, top, axisX, bottom, paint);
			double step = step(w[3] - w[2], Math.max(2, (int) ((bottom - top) / (r.labelsSize * 3))));
			NumberFormat nf = format(step);
			paint.setTextAlign(rightSide ? Paint.Align.LEFT : Paint.Align.RIGHT);
			for(long k = (long) Math.ceil(w[2] / step); k * step <= w[3] + step * 1e-9; k++) {
				float py = toY(k * step, w);
				if(s == 0 && r.showGridH) {
					paint.setColor(r.gridColor);
					c.drawLine(left, py, right, py, paint);
				}
				paint.setColor(r.yLabelsColor[s]);
				c.drawText(nf.format(k * step), rightSide ? axisX + 4 : axisX - 4, py + r.labelsSize / 3, paint);
			}
		}

		// x axis, labels and vertical grid
		double[] wx = ws[0];
		paint.setColor(r.axesColor);
		c.drawLine(left, bottom, right, bottom, paint);
		paint.setTextAlign(r.xLabelsAlign);
		float labelY = bottom + r.labelsSize + 4;
		if(!r.xTextLabels.isEmpty()) {
			for(Map.Entry<Double, String> label : r.xTextLabels.entrySet()) {
				if(label.getKey() >= wx[0] && label.getKey() <= wx[1]) { xLabel(c, toX(label.getKey(), wx), label.getValue(), labelY); }
			}
		}
		else if(r.xLabelsCount > 0) {
			if(datePattern != null) {
				SimpleDateFormat df = new SimpleDateFormat(datePattern);
				for(int i = 0; i < r.xLabelsCount; i++) {
					double x = wx[0] + (wx[1] - wx[0]) * (i + 0.5) / r.xLabelsCount;
					xLabel(c, toX(x, wx), df.format(new Date((long) x)), labelY);
				}
			}
			else {
				double step = step(wx[1] - wx[0], r.xLabelsCount);
				NumberFormat nf = format(step);
				for(long k = (long) Math.ceil(wx[0] / step); k * step <= wx[1] + step * 1e-9; k++) {
					xLabel(c, toX(k * step, wx), nf.format(k * step), labelY);
				}
			}
		}

		// series
		c.save();
		c.clipRect(left, top, right, bottom);
		for(int i = 0; i < n; i++) {
			XYSeries series = dataset.b(i);
			int s = series.getScaleNumber();
			double[] w = ws[s >= 0 && s < ws.length ? s : 0];
			if(bar) { drawBars(c, series, r.a(i), w, i, n); }
			else { drawLine(c, series, r.a(i), w); }
		}
		c.restore();
		paint.setPathEffect(null);
		paint.setStrokeWidth(1);

		// titles
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(r.labelsColor);
		paint.setTextAlign(Paint.Align.CENTER);
		if(r.title != null && r.title.length() > 0) {
			paint.setTextSize(r.titleSize);
			c.drawText(r.title, width / 2f, top / 2f + r.titleSize / 3, paint);
		}
		paint.setTextSize(r.axisTitleSize);
		float textY = labelY;
		if(r.xTitle != null && r.xTitle.length() > 0) {
			textY += r.axisTitleSize + 4;
			c.drawText(r.xTitle, (left + right) / 2, textY, paint);
		}
		for(int s = 0; s < ws.length; s++) {
			if(!used[s] || r.yTitle[s] == null || r.yTitle[s].length() == 0) { continue; }
			boolean rightSide = r.yAxisAlign[s] == Paint.Align.RIGHT;
			float tx = rightSide ? width - r.axisTitleSize : r.axisTitleSize, ty = (top + bottom) / 2;
			c.save();
			c.rotate(rightSide ? 90 : -90, tx, ty);
			c.drawText(r.yTitle[s], tx, ty, paint);
			c.restore();
		}

		// legend
		if(r.showLegend) {
			float size = r.legendSize, lx = left, ly = textY + size + 6;
			paint.setTextSize(size);
			paint.setTextAlign(Paint.Align.LEFT);
			for(int i = 0; i < n; i++) {
				SimpleSeriesRenderer sr = r.a(i);
				String title = dataset.b(i).getTitle();
				if(!sr.showLegendItem || title == null || title.length() == 0) { continue; }
				float itemWidth = size * 3 + 6 + paint.measureText(title);
				if(lx + itemWidth > width && lx > left) {
					lx = left;
					ly += size + 4;
				}
				paint.setColor(sr.color);
				if(bar) { c.drawRect(lx, ly - size * 0.8f, lx + size * 2, ly, paint); }
				else {
					paint.setStrokeWidth(sr instanceof XYSeriesRenderer ? ((XYSeriesRenderer) sr).lineWidth : 1);
					c.drawLine(lx, ly - size / 3, lx + size * 2, ly - size / 3, paint);
					paint.setStrokeWidth(1);
				}
				paint.setColor(r.labelsColor);
				c.drawText(title, lx + size * 2 + 6, ly, paint);
				lx += itemWidth;
			}
		}
	}

	private void xLabel(Canvas c, float px, String text, float y) {
		if(renderer.showGridV) {
			paint.setColor(renderer.gridColor);
			c.drawLine(px, top, px, bottom, paint);
		}
		paint.setColor(renderer.xLabelsColor);
		c.drawText(text, px, y, paint);
	}

	private void drawBars(Canvas c, XYSeries series, SimpleSeriesRenderer sr, double[] w, int index, int count) {
		float unit = (float) ((right - left) / (w[1] - w[0]));
		float group = Math.max(unit * 0.2f, unit - (float) renderer.barSpacing), barWidth = group / count;
		float base = toY(Math.max(w[2], Math.min(w[3], 0)), w);
		for(int j = 0, m = series.getItemCount(); j < m; j++) {
			float x0 = toX(series.getX(j), w) - group / 2 + index * barWidth, py = toY(series.getY(j), w);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(sr.color);
			c.drawRect(x0, Math.min(py, base), x0 + barWidth, Math.max(py, base), paint);
			if(sr.displayValues) { drawValue(c, sr, series.getY(j), x0 + barWidth / 2, py); }
		}
	}

	private void drawLine(Canvas c, XYSeries series, SimpleSeriesRenderer sr, double[] w) {
		XYSeriesRenderer xr = sr instanceof XYSeriesRenderer ? (XYSeriesRenderer) sr : null;
		int m = series.getItemCount();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(sr.color);
		paint.setStrokeWidth(xr != null ? xr.lineWidth : 1);
		paint.setPathEffect(sr.stroke.intervals != null ? new DashPathEffect(sr.stroke.intervals, 0) : null);
		Path path = new Path();
		for(int j = 0; j < m; j++) {
			float px = toX(series.getX(j), w), py = toY(series.getY(j), w);
			if(j == 0) { path.moveTo(px, py); }
			else { path.lineTo(px, py); }
		}
		c.drawPath(path, paint);
		paint.setPathEffect(null);
		for(int j = 0; j < m; j++) {
			float px = toX(series.getX(j), w), py = toY(series.getY(j), w);
			if(xr != null) {
				float size = renderer.pointSize;
				paint.setColor(sr.color);
				paint.setStyle(xr.fillPoints ? Paint.Style.FILL : Paint.Style.STROKE);
				switch(xr.pointStyle) {
					case CIRCLE:
						c.drawCircle(px, py, size, paint);
						break;
					case SQUARE:
						c.drawRect(px - size, py - size, px + size, py + size, paint);
						break;
					default:
						c.drawPoint(px, py, paint);
						break;
				}
			}
			if(sr.displayValues) { drawValue(c, sr, series.getY(j), px, py); }
		}
	}

	private void drawValue(Canvas c, SimpleSeriesRenderer sr, double value, float px, float py) {
		NumberFormat nf = sr.valuesFormat;
		if(nf == null) {
			nf = NumberFormat.getInstance();
			nf.setMaximumFractionDigits(2);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(sr.color);
		paint.setTextSize(sr.valuesSize);
		paint.setTextAlign(sr.valuesAlign);
		c.drawText(nf.format(value), px, py - sr.valuesSpacing, paint);
	}
}
