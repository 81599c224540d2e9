/*
 * Tests AsyncHttpRequest.download against the stub's /images/ endpoint. A PNG written to the image
 * folder is set as an ImageView's drawable or as a plain View's background and stored in the cache
 * dir under its key. A fresh cache file is reused without a request, and a backdated one is
 * fetched again. A chunked body still decodes, and a 404 comes back through onRequestError. The
 * events list records every listener callback in order.
 */
package kr.solbedor.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import kr.solbedor.SdkTestCase;
import kr.solbedor.common.data.SolbedorAdsData;

import org.junit.Test;

public class AsyncHttpRequestTest extends SdkTestCase {
	/**
	 * Each callback appends one entry, so the final toString shows both the order and the count of
	 * callbacks.
	 */
	private final List<String> events = new ArrayList<String>();
	private final RequestListener listener = new RequestListener() {
		public void onStringRequestCompleted(String url, SolbedorAdsData result) { events.add("data " + url); }
		public void onDownloadRequestCompleted(String key, String url) { events.add("image " + key); }
		public void onRequestError(String url, String result) { events.add("error " + url + " " + result); }
	};

	private void download(AppCompatActivity activity, String key, String url, View view) throws InterruptedException {
		// Snapshot the size so waitFor waits for the callback of this call only, not one left over
		// from an earlier download.
		int before = events.size();
		AsyncHttpRequest.getInstance(activity).download(key, url, view, listener);
		waitFor(() -> events.size() > before);
	}

	@Test
	public void downloadsCachesAndReportsMissingImages() throws Exception {
		// An 8x6 image, so its width and height can be checked after decoding.
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", new File(imageDir, "logo.png"));
		startServer(APP_KEY, 200);
		AppCompatActivity activity = startActivity();
		String url = server.baseUrl() + "/images/logo.png";

		ImageView imageView = new ImageView(activity);
		download(activity, "logo", url, imageView);
		Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		assertEquals(8, bitmap.getWidth());
		assertEquals(6, bitmap.getHeight());
		// The cache file is named by the key, not by the URL.
		assertTrue(new File(activity.getCacheDir(), "logo").isFile());

		View background = new View(activity);
		// Same key again: the server count below stays 1, so this bitmap came from the cache file.
		download(activity, "logo", url, background);
		assertEquals(8, ((BitmapDrawable) background.getBackground()).getBitmap().getWidth());
		assertEquals(1, server.requestCount("/images/logo.png"));
		// Backdating the cache file by 61 minutes makes the next download fetch again, which
		// raises the count to 2.
		assertTrue(new File(activity.getCacheDir(), "logo").setLastModified(System.currentTimeMillis() - 61 * 60 * 1000));
		download(activity, "logo", url, background);
		assertEquals(2, server.requestCount("/images/logo.png"));

		// no Content-Length
		ImageView streamed = new ImageView(activity);
		// The stub sends the body chunked for the query "chunked", yet the decoded width is still
		// 8.
		download(activity, "streamed", url + "?chunked", streamed);
		assertEquals(8, ((BitmapDrawable) streamed.getDrawable()).getBitmap().getWidth());

		String missing = server.baseUrl() + "/images/missing.png";
		download(activity, "missing", missing, new ImageView(activity));
		// Each of the three logo downloads reports once, then the streamed one; the 404 for the
		// missing file reaches onRequestError with a null result.
		assertEquals("[image logo, image logo, image logo, image streamed, error " + missing + " null]", events.toString());
	}
}
