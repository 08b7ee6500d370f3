// Stand-in for haibison.android.lockpattern.LockPatternActivity (the lock pattern library): a small
// pattern screen that creates a pattern or compares one, under the member names the app calls.
package haibison.android.lockpattern;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

/**
 * Create: the pattern is drawn twice and returned as EXTRA_PATTERN with RESULT_OK. Compare (action b):
 * only the pattern handed in as f gives RESULT_OK; a wrong one is cleared for another try, back gives
 * RESULT_CANCELED. A pattern is the touched cells 0..8 (row by row) as the characters '0'..'8'.
 */
public class LockPatternActivity extends Activity {

	public static final String ACTION_CREATE_PATTERN = LockPatternActivity.class.getName() + ".create_pattern";
	/** Action: compare the drawn pattern with extra f. */
	public static final String b = LockPatternActivity.class.getName() + ".compare_pattern";
	public static final String EXTRA_PATTERN = LockPatternActivity.class.getName() + ".pattern";
	/** Key of the pattern to compare with (char[]). */
	public static final String f = EXTRA_PATTERN;
	/** Key of a boolean flag the app sets; this screen does not read it. */
	public static final String h = LockPatternActivity.class.getName() + ".flag";
	/** Key of the user id the app sends along; it is handed back with the result. */
	public static final String i = LockPatternActivity.class.getName() + ".user_id";

	private static final int MIN_CELLS = 4;

	private TextView message;
	private PatternView patternView;
	private char[] firstPattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		message = new TextView(this);
		message.setPadding(32, 32, 32, 32);
		layout.addView(message);
		patternView = new PatternView(this);
		layout.addView(patternView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(layout);
		message.setText(b.equals(getIntent().getAction()) ? "Draw your pattern" : "Draw a new pattern");
		setResult(RESULT_CANCELED);
	}

	void onPatternDrawn(char[] pattern) {
		if (b.equals(getIntent().getAction())) {
			if (Arrays.equals(pattern, getIntent().getCharArrayExtra(f))) {
				finishWith(null);
			} else {
				message.setText("Wrong pattern, try again");
			}
		} else if (pattern.length < MIN_CELLS) {
			message.setText("Connect at least " + MIN_CELLS + " dots");
		} else if (firstPattern == null) {
			firstPattern = pattern;
			message.setText("Draw the pattern again to confirm");
		} else if (Arrays.equals(pattern, firstPattern)) {
			finishWith(pattern);
		} else {
			firstPattern = null;
			message.setText("The patterns differ, draw a new pattern");
		}
		patternView.clear();
	}

	private void finishWith(char[] pattern) {
		Intent result = new Intent();
		if (pattern != null) {
			result.putExtra(EXTRA_PATTERN, pattern);
		}
		if (getIntent().hasExtra(i)) {
			result.putExtra(i, getIntent().getLongExtra(i, -1));
		}
		setResult(RESULT_OK, result);
		finish();
	}

	/** A 3x3 grid of dots; the touched cells are recorded in order. */
	static class PatternView extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final StringBuilder cells = new StringBuilder();

		PatternView(Context context) {
			super(context);
			paint.setStrokeWidth(8);
		}

		void clear() {
			cells.setLength(0);
			invalidate();
		}

		private float cellSize() {
			return Math.min(getWidth(), getHeight()) / 3f;
		}

		private float centerX(int cell) {
			return (getWidth() - 3 * cellSize()) / 2 + (cell % 3 + 0.5f) * cellSize();
		}

		private float centerY(int cell) {
			return (getHeight() - 3 * cellSize()) / 2 + (cell / 3 + 0.5f) * cellSize();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			for (int cell = 0; cell < 9; cell++) {
				paint.setColor(cells.indexOf(String.valueOf(cell)) >= 0 ? Color.CYAN : Color.GRAY);
				canvas.drawCircle(centerX(cell), centerY(cell), cellSize() / 8, paint);
			}
			paint.setColor(Color.CYAN);
			for (int n = 1; n < cells.length(); n++) {
				int from = cells.charAt(n - 1) - '0';
				int to = cells.charAt(n) - '0';
				canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), paint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			int action = event.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
				for (int cell = 0; cell < 9; cell++) {
					char c = (char) ('0' + cell);
					if (Math.hypot(event.getX() - centerX(cell), event.getY() - centerY(cell)) < cellSize() / 3
							&& cells.indexOf(String.valueOf(c)) < 0) {
						cells.append(c);
						invalidate();
					}
				}
			} else if (action == MotionEvent.ACTION_UP && cells.length() > 0) {
				char[] pattern = new char[cells.length()];
				cells.getChars(0, cells.length(), pattern, 0);
				((LockPatternActivity) getContext()).onPatternDrawn(pattern);
			}
			return true;
		}
	}
}
