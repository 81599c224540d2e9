/*
 * Tests SolbedorAdsView, which runs SDK init and then loads its view type's ad URL in a WebView
 * inside a NestedScrollView, with query parameters and an SDK_SEQ header. The view type comes from
 * the constructor, from the layout, or defaults to full screen. Its WebViewClient keeps ad-server
 * pages in the WebView, opens other links through ACTION_VIEW and calls the close callback. Init
 * failure calls the close callback with no WebView built. The "solbedor" JavaScript bridge updates
 * channel counts, which decide usable_channel until initilize resets them.
 */
package kr.solbedor.sdk.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Collections;

import kr.solbedor.SdkTestCase;
import kr.solbedor.example.R;
import kr.solbedor.common.data.AdsChannelData;
import kr.solbedor.sdk.Const.VIEW_TYPE;
import kr.solbedor.sdk.common.SolbedorAds;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SolbedorAdsViewTest extends SdkTestCase {
	/**
	 * Counts calls to the close callback passed to each view.
	 */
	private int closed;

	private WebView loaded(SolbedorAdsView view) throws InterruptedException {
		// getmWebview stays null until init has finished and the view has built its WebView.
		waitFor(() -> view.getmWebview() != null);
		return view.getmWebview();
	}

	@Test
	public void loadsTheAdUrlOfItsViewType() throws Exception {
		startServer(APP_KEY, 200);
		AppCompatActivity activity = startActivity();
		SolbedorAdsView view = new SolbedorAdsView(activity, VIEW_TYPE.HALF_FULL_SCREEN, () -> closed++);
		WebView webView = loaded(view);

		assertTrue(view.getChildAt(0) instanceof NestedScrollView);
		// The WebView is the scroll view's only tested child, at index 0.
		assertEquals(webView, ((NestedScrollView) view.getChildAt(0)).getChildAt(0));
		// height: Robolectric's 470 px screen less its 24 px status bar
		assertEquals(server.baseUrl() + "/SDK/ShowADBox/HALFFULLSIZE?Package_Name=kr.solbedor.example&Orientation=portrait"
				+ "&Certification_Code=" + APP_KEY + "&SDK_SEQ=12345&height=446"
				+ "&ad_id=null&usable_channel=0,10&viewType=HALFFULLSIZE", shadowOf(webView).getLastLoadedUrl());
		// The header carries only SDK_SEQ, the seq from the initialize answer.
		assertEquals(Collections.singletonMap("SDK_SEQ", "12345"), shadowOf(webView).getLastAdditionalHttpHeaders());

		// The ad_view layout selects the LIST view type.
		SolbedorAdsView fromLayout = (SolbedorAdsView) LayoutInflater.from(activity).inflate(R.layout.ad_view, null);
		String url = shadowOf(loaded(fromLayout)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(server.baseUrl() + "/SDK/ShowADBox/LIST?") && url.endsWith("&viewType=LIST"));
		// a layout without sdk:viewType keeps the full-screen default
		url = shadowOf(loaded(new SolbedorAdsView(activity, Robolectric.buildAttributeSet().build()))).getLastLoadedUrl();
		assertTrue(url, url.startsWith(server.baseUrl() + "/SDK/ShowADBox/FULLSIZE?") && url.endsWith("&viewType=FULLSIZE"));
		// Three views in this test share one initialize request.
		assertEquals(1, server.requestCount("/app/initialize"));
	}

	@Test
	public void keepsAdPagesAndSendsOtherLinksToTheBrowser() throws Exception {
		startServer(APP_KEY, 200);
		AppCompatActivity activity = startActivity();
		WebView webView = loaded(new SolbedorAdsView(activity, VIEW_TYPE.FULL_SCREEN, () -> closed++));
		WebViewClient client = shadowOf(webView).getWebViewClient();

		// false means the WebView loads the page itself: both the ShowADBox path and the lowercase
		// showsdkbox path stay, and close is not called.
		assertFalse(client.shouldOverrideUrlLoading(webView, server.baseUrl() + "/SDK/ShowADBox/next"));
		assertFalse(client.shouldOverrideUrlLoading(webView, server.baseUrl() + "/sdk/showsdkbox?page=2"));
		assertEquals(0, closed);

		// A link to any other host is taken over: an ACTION_VIEW intent with that URL is started
		// and close is called once.
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://shop.example/item"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://shop.example/item", intent.getDataString());
		assertEquals(1, closed);
	}

	@Test
	public void closesWhenInitFails() throws Exception {
		startServer("another-key", 200);
		// The stub rejects APP_KEY, so init fails and the callback fires without a WebView ever
		// being set.
		SolbedorAdsView view = new SolbedorAdsView(startActivity(), VIEW_TYPE.LIST, () -> closed++);
		waitFor(() -> closed == 1);
		assertEquals(null, view.getmWebview());
	}

	@Test
	public void pagesUseUpChannelsUntilTheyAreReset() throws Exception {
		startServer(APP_KEY, 200);
		AppCompatActivity activity = startActivity();
		WebView webView = loaded(new SolbedorAdsView(activity, VIEW_TYPE.FULL_SCREEN, () -> closed++));
		SolbedorAds ads = SolbedorAds.getInstance(activity);
		// The bridge object registered under the JavaScript name "solbedor".
		SolbedorAdsView.WebViewInterface bridge = (SolbedorAdsView.WebViewInterface) shadowOf(webView).getJavascriptInterface("solbedor");
		// With the CHANNELS data, channels 0 and 10 start as usable and 20 does not.
		assertEquals("0,10", ads.getUsableChannel());

		// Two page reports, for channel 10 then 0; after them the test expects count 0 on both
		// entries and only channel 0 usable.
		bridge.showHTML("tp:channel", "10");
		bridge.showHTML("tp:channel", "0");
		AdsChannelData channel0 = ads.getData().getAdChannelArr().get(0);
		assertEquals(0, channel0.getCount());
		assertEquals(0, ads.getData().getAdChannelArr().get(1).getCount());
		assertEquals("0", ads.getUsableChannel());

		// After initilize, channel 10's count is 5, its limit, and all three channels are usable
		// again.
		ads.initilize();
		assertEquals(5, ads.getData().getAdChannelArr().get(1).getCount());
		assertEquals("0,10,20", ads.getUsableChannel());
	}
}
