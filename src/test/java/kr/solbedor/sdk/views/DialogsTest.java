/*
 * Shows each of the three ad dialogs (full, half and list) on a host activity and checks the same
 * sequence each time. While shown, the WebView loads its view type's ad path, the listener has
 * seen exactly one load, and the host's requested orientation is locked. After closing by button
 * or dismiss, the dialog is hidden, the WebView paused, the listener has seen dismissal and the
 * orientation request is unspecified again. events is shared by listener and assertions, so each
 * test starts from an empty list.
 */
package kr.solbedor.sdk.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import kr.solbedor.SdkTestCase;
import kr.solbedor.sdk.common.SolbedorAds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DialogsTest extends SdkTestCase {
	private final List<String> events = new ArrayList<String>();
	/**
	 * Records callbacks by name so whole sequences can be compared as strings.
	 */
	private final SolbedorAds.SolbedorAdsListener listener = new SolbedorAds.SolbedorAdsListener() {
		public void onLoadComplete() { events.add("loaded"); }
		public void onDismiss() { events.add("dismissed"); }
		public void onLoadFailed(Error e) { events.add("failed"); }
	};

	/** Shows the dialog, checks its ad, lock and listener, and returns its WebView. */
	private WebView show(Activity activity, Dialog dialog, String viewType, int orientation) throws Exception {
		dialog.show();
		// The WebView is added only after the SDK's init finishes, so it has to be polled for.
		waitFor(() -> find(dialog.getWindow().getDecorView(), WebView.class) != null);
		WebView webView = find(dialog.getWindow().getDecorView(), WebView.class);
		String url = shadowOf(webView).getLastLoadedUrl();
		// The URL is passed as the assertion message, so a failure shows what was actually loaded.
		assertTrue(url, url.startsWith(server.baseUrl() + "/SDK/ShowADBox/" + viewType + "?"));
		assertEquals("[loaded]", events.toString());
		// Locked while shown: portrait under Robolectric's default configuration, landscape for
		// the list test.
		assertEquals(orientation, activity.getRequestedOrientation());
		return webView;
	}

	private void assertClosed(Activity activity, Dialog dialog, WebView webView) {
		// Runs the work that dismissal posted to the main looper before the checks below.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(shadowOf(webView).wasOnPauseCalled());
		assertEquals("[loaded, dismissed]", events.toString());
		// the host's own request is back
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
	}

	private void showAndCloseWithButton(Dialog dialog, Activity activity, String viewType) throws Exception {
		WebView webView = show(activity, dialog, viewType, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		TButton close = find(dialog.getWindow().getDecorView(), TButton.class);
		// The close button is the first TButton in the dialog's tree, and its label is checked as
		// shown.
		assertEquals("닫기", close.getText().toString());
		// Clicking it must go through the same close path as dismiss: pause, listener and
		// orientation reset.
		close.performClick();
		assertClosed(activity, dialog, webView);
	}

	@Test
	public void fullScreenAdsShowsAndClosesWithItsButton() throws Exception {
		startServer(APP_KEY, 200);
		// a plain Activity host, not only an AppCompatActivity
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The full-screen dialog loads the FULLSIZE path and locks portrait.
		showAndCloseWithButton(new SolbedorFullScreenAds(activity, listener), activity, "FULLSIZE");
	}

	@Test
	public void halfScreenAdsShowsAndClosesWithItsButton() throws Exception {
		startServer(APP_KEY, 200);
		AppCompatActivity activity = startActivity();
		// The half-screen dialog loads the HALFFULLSIZE path.
		showAndCloseWithButton(new SolbedorHalfScreenAds(activity, listener), activity, "HALFFULLSIZE");
	}

	@Test
	public void listAdsKeepsTheCurrentOrientationUntilDismissed() throws Exception {
		startServer(APP_KEY, 200);
		// Set before the activity starts, so the list dialog locks the landscape orientation it
		// finds.
		RuntimeEnvironment.setQualifiers("land");
		AppCompatActivity activity = startActivity();
		SolbedorListAds dialog = new SolbedorListAds(activity, 0, listener);
		WebView webView = show(activity, dialog, "LIST", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Closed by dismiss, not by a button, and still expected to pass every close check.
		dialog.dismiss();
		assertClosed(activity, dialog, webView);
	}
}
