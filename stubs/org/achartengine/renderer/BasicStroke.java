// Stand-in for the achartengine charting library (org.achartengine.renderer.BasicStroke): the
// line strokes a = solid, b = dashed, c = dotted.
package org.achartengine.renderer;

public class BasicStroke {
	public static final BasicStroke a = new BasicStroke(null);
	public static final BasicStroke b = new BasicStroke(new float[] {10, 10});
	public static final BasicStroke c = new BasicStroke(new float[] {3, 6});

	/** Dash on/off lengths in pixels, null for a solid line. */
	public final float[] intervals;

	private BasicStroke(float[] intervals) {
		this.intervals = intervals;
	}
}
