/*
 * Checks that TButton's GradientDrawable background shows the normal colour at rest, switches to
 * the pressed colour on touch down and returns on touch up.
 */
package kr.solbedor.sdk.views;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TButtonTest {

	private static int colorOf(TButton button) {
		// The colour is read as the default of the GradientDrawable's ColorStateList, the one that
		// setColor leaves.
		return ((GradientDrawable) button.getBackground()).getColor().getDefaultColor();
	}

	private static void touch(TButton button, int action) {
		long now = SystemClock.uptimeMillis();
		// Down and event times are the same moment, and (1,1) lies inside the button's bounds.
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
	}

	@Test
	public void showsThePressedColourWhilePressed() {
		TButton button = new TButton(RuntimeEnvironment.getApplication());
		button.setBackgroundColor(Color.BLUE, Color.GRAY, 10, Color.BLACK, 1);
		// Before any touch, the first colour argument is the one shown.
		assertEquals(Color.BLUE, colorOf(button));

		touch(button, MotionEvent.ACTION_DOWN);
		assertEquals(Color.GRAY, colorOf(button));
		touch(button, MotionEvent.ACTION_UP);
		assertEquals(Color.BLUE, colorOf(button));
	}
}
