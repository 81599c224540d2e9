/*
 * Tests SolbedorAds.init against the stub. A success sends the package name and app key as query
 * parameters, then parses seq, per-type ad URLs and the channel list. A second init reports
 * success again without a new request. A wrong key, a failing ResultCode or an unreachable server
 * each report FAILURE, and the data stays null.
 */
package kr.solbedor.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import kr.solbedor.SdkTestCase;
import kr.solbedor.common.data.SolbedorAdsData;
import kr.solbedor.sdk.Const.SolbedorConst;
import kr.solbedor.sdk.Const.VIEW_TYPE;

import org.junit.Test;

public class SolbedorAdsTest extends SdkTestCase {
	private final List<String> results = new ArrayList<String>();

	/**
	 * Returns the code:msg string of this call's callback only, found by the list size taken
	 * before the call.
	 */
	private String init(AppCompatActivity activity) throws InterruptedException {
		int before = results.size();
		SolbedorAds.getInstance(activity).init((code, msg) -> results.add(code + ":" + msg));
		waitFor(() -> results.size() > before);
		return results.get(before);
	}

	@Test
	public void initParsesTheAnswerAndAsksOnlyOnce() throws Exception {
		startServer(APP_KEY, 200);
		AppCompatActivity activity = startActivity();

		// On success the message is null, which concatenation turns into "null".
		assertEquals(SolbedorConst.SUCCESS + ":null", init(activity));
		assertEquals(activity.getPackageName(), server.lastInitializeQuery().get("Package_Name"));
		assertEquals(APP_KEY, server.lastInitializeQuery().get("Certification_Code"));
		SolbedorAdsData data = SolbedorAds.getInstance(activity).getData();
		assertEquals(12345, data.getSeq());
		assertEquals(server.baseUrl() + "/SDK/ShowADBox/LIST", data.getAdsData(VIEW_TYPE.LIST).getUrl());
		assertEquals(3, data.getAdChannelArr().size());
		// Entry 1 matches the CHANNELS JSON: channel 10 with limit 5.
		assertEquals(10, data.getAdChannelArr().get(1).getChnannel());
		assertEquals(5, data.getAdChannelArr().get(1).getLimit());

		// A second init still reports success, and the request count below stays 1, so the data
		// already held is reused.
		assertEquals(SolbedorConst.SUCCESS + ":null", init(activity));
		assertEquals(1, server.requestCount("/app/initialize"));
	}

	@Test
	public void initFailsForAWrongKeyAFailedResultOrNoAnswer() throws Exception {
		AppCompatActivity activity = startActivity();
		// The stub certifies only "another-key", so it answers Certification_Status false for
		// APP_KEY, which init reports as CERTIFICATE_ERROR.
		startServer("another-key", 200);
		assertEquals(SolbedorConst.FAILURE + ":" + SolbedorConst.CERTIFICATE_ERROR, init(activity));

		server.stop();
		// The HTTP status is still 200; the 500 is the body's ResultCode, and it appears in the
		// message.
		startServer(APP_KEY, 500);
		assertEquals(SolbedorConst.FAILURE + ":SolbedorAdsView init request code : 500", init(activity));

		server.stop();
		// With no server the connection fails; its message varies, so only the prefix is checked.
		assertTrue(init(activity).startsWith(SolbedorConst.FAILURE + ":"));
		// None of the three failures stored any data.
		assertNull(SolbedorAds.getInstance(activity).getData());
	}
}
