/*
 * Base for Robolectric tests that run the SDK end to end. Before each test it clears the SDK's
 * static singletons and makes a new temp image folder. A subclass then calls startServer, so the
 * proxy properties point at a live AdServerStub, before it starts an activity and calls the SDK.
 * waitFor pumps the main looper so that callbacks posted by background work get to run, and find
 * walks a view tree to reach widgets such as an ad's WebView. The server is stopped after each
 * test.
 */
package kr.solbedor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import kr.solbedor.common.network.AsyncHttpRequest;
import kr.solbedor.sdk.common.SolbedorAds;
import kr.solbedor.stubs.AdServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runs the SDK in an AppCompatActivity against the ad-server stand-in, as an app would. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
	/** The host manifest's solbedor_app_key. */
	protected static final String APP_KEY = "example-app-key";
	/**
	 * The AdChannel JSON array the stub returns on initialize; tests read it back by index, e.g.
	 * entry 1 is channel 10 with Count 1 and Limit 5.
	 */
	protected static final String CHANNELS = "[{\"Channel\":0,\"Count\":0,\"Limit\":0},"
			+ "{\"Channel\":10,\"Count\":1,\"Limit\":5},{\"Channel\":20,\"Count\":0,\"Limit\":3}]";

	protected AdServerStub server;
	protected File imageDir;

	@Before
	public void resetSdk() throws Exception {
		// SolbedorAds keeps its instance in a private static field, so reflection is needed to
		// null it; otherwise data and init state from one test would carry into the next and break
		// expectations such as a single /app/initialize request.
		Field ads = SolbedorAds.class.getDeclaredField("ads");
		ads.setAccessible(true);
		ads.set(null, null);
		// The HTTP helper's singleton is cleared too, so a new one is built against the current
		// server and context.
		AsyncHttpRequest.instance = null;
		// A fresh folder per test keeps images written by one test from being served in another.
		imageDir = Files.createTempDirectory("images").toFile();
	}

	@After
	public void stopServer() {
		// A test that never called startServer leaves server null.
		if (server != null) server.stop();
	}

	protected void startServer(String appKey, int resultCode) throws Exception {
		// Seq 12345 is the value that SolbedorAdsTest and SolbedorAdsViewTest expect back.
		server = new AdServerStub(appKey, resultCode, 12345, CHANNELS, imageDir);
		server.useAsProxy();
	}

	protected AppCompatActivity startActivity() {
		return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
	}

	/** Lets the SDK's background tasks finish by running the main looper until done, for 10 s at most. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 1000 rounds of 10 ms sleep gives the roughly 10 s limit; idle runs the posted
		// main-thread work, and sleep gives background threads time to post it.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Failing here with "timed out" stops the test before it reaches a null result from the
		// work that never finished.
		assertTrue("timed out", done.getAsBoolean());
	}

	/** The first view of this type under root, or null. */
	protected static <T extends View> T find(View root, Class<T> type) {
		// Depth-first, pre-order: root is checked before its children, and a plain View that does
		// not match ends the search on that branch.
		if (type.isInstance(root)) return type.cast(root);
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}
}
