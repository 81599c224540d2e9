/*
 * Launches ExampleActivity against the stub and waits until its init callback has built the
 * full-screen dialog and that dialog holds a WebView. It then checks that the dialog is showing,
 * that the WebView loaded the FULLSIZE ad URL for the example package, and that only one
 * initialize request was made.
 */
package kr.solbedor.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import kr.solbedor.SdkTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Runs the example app against the stand-in and prints what it shows. */
public class ExampleActivityTest extends SdkTestCase {

	@Test
	public void showsTheFullScreenAd() throws Exception {
		startServer(APP_KEY, 200);
		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		// Both checks are needed: fullScreenAds is set only when init succeeds, and its WebView
		// appears later still.
		waitFor(() -> activity.fullScreenAds != null
				&& find(activity.fullScreenAds.getWindow().getDecorView(), WebView.class) != null);
		WebView webView = find(activity.fullScreenAds.getWindow().getDecorView(), WebView.class);
		String url = shadowOf(webView).getLastLoadedUrl();

		System.out.println("Example: full-screen ad dialog showing: " + activity.fullScreenAds.isShowing());
		System.out.println("Example: its WebView loaded " + url);
		assertTrue(activity.fullScreenAds.isShowing());
		// The Package_Name comes from the test application's package.
		assertTrue(url.startsWith(server.baseUrl() + "/SDK/ShowADBox/FULLSIZE?Package_Name=kr.solbedor.example&"));
		// A count of 1 shows the activity's single init call reached the server exactly once.
		assertEquals(1, server.requestCount("/app/initialize"));
	}
}
