/*
 * Checks SolbedorUtil helpers under Robolectric: a selector that shows a translucent colour only
 * when pressed, a two-colour ColorStateList, dp to px conversion and the orientation string.
 * Qualifiers are switched between checks.
 */
package kr.solbedor.sdk.Util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SolbedorUtilTest {
	/**
	 * PRESSED includes state_enabled as well, so it matches a pressed entry of an enabled view;
	 * ENABLED alone is the resting state.
	 */
	private static final int[] PRESSED = {android.R.attr.state_pressed, android.R.attr.state_enabled};
	private static final int[] ENABLED = {android.R.attr.state_enabled};

	@Test
	public void selectorsColourStatesDensityAndOrientation() {
		StateListDrawable selector = SolbedorUtil.makeSelector(Color.RED);
		selector.setState(PRESSED);
		int pressed = ((ColorDrawable) selector.getCurrent()).getColor();
		// Compare RGB only by masking with 0xFFFFFF, because the selector changes the alpha.
		assertEquals(Color.RED & 0xFFFFFF, pressed & 0xFFFFFF);
		assertEquals(44, Color.alpha(pressed)); // the selector's alpha 45 of 255, as ColorDrawable rounds it
		selector.setState(ENABLED);
		// Any non-pressed state falls through to transparent.
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) selector.getCurrent()).getColor());

		ColorStateList colors = SolbedorUtil.makeColorState(Color.WHITE, Color.GRAY);
		assertEquals(Color.GRAY, colors.getColorForState(PRESSED, 0));
		assertEquals(Color.WHITE, colors.getColorForState(ENABLED, 0));

		// xhdpi has density 2.0, so 10 dp gives 20 px; "land" sets the landscape configuration.
		RuntimeEnvironment.setQualifiers("land-xhdpi");
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(20, SolbedorUtil.dpToPx(app, 10));
		assertEquals("landscape", SolbedorUtil.getOrientation(app));
		// The same Application object reports the new orientation after the qualifiers change.
		RuntimeEnvironment.setQualifiers("port");
		assertEquals("portrait", SolbedorUtil.getOrientation(app));
	}
}
