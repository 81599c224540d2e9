/*
 * Process-wide singleton that loads the ad configuration once and keeps a remaining count for each
 * channel. init first fetches the Google advertising ID on a background thread. Then, on the main
 * thread, it asks AsyncHttpRequest for the default data unless that data is already cached, and
 * reports the outcome to the listener. Every SolbedorAdsView shares the cached data and ID: the
 * views lower channel counts as pages report them, initilize resets the counts, and
 * getUsableChannel turns them into a request parameter.
 */
package kr.solbedor.sdk.common;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import kr.solbedor.common.data.AdsChannelData;
import kr.solbedor.common.data.SolbedorAdsData;
import kr.solbedor.common.network.AsyncHttpRequest;
import kr.solbedor.common.network.RequestListener;
import kr.solbedor.sdk.Const.SolbedorConst;
import kr.solbedor.sdk.Util.SolbedorUtil;

public class SolbedorAds {
	public static boolean isDebug = false;
	private Context mContext = null;
	/**
	 * Created by the first getInstance call and keeps that first context; later contexts are
	 * ignored.
	 */
	private static SolbedorAds ads = null;
	
	private SolbedorAdsData adsData = null;
	private String googleAdId;
	
	public SolbedorAds(Context mCtx) {
		mContext = mCtx;
	}
	
	public static SolbedorAds getInstance(Context mCtx) {
		if (ads == null)
			ads = new SolbedorAds(mCtx);
		
		return ads;
	}
	
	/**
	 * Restores each channel's count to its limit, and does nothing before the data has loaded.
	 */
	public void initilize() {
		if (adsData != null) {
			for (AdsChannelData acd : adsData.getAdChannelArr()) {
				acd.setCount(acd.getLimit());
			}
		}
	}
	
	public void init(final SolbedorAdsDataListener listener) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// The ID is fetched once; a failed lookup leaves it null, so the next init tries
				// again.
				if (googleAdId == null) {
					AdvertisingIdClient.Info idInfo = null;
					try { 
						idInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
					} catch (GooglePlayServicesNotAvailableException e) {
						e.printStackTrace();
					} catch (GooglePlayServicesRepairableException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					String advertId = null;
					
					// When any lookup above failed, idInfo is null and the NullPointerException
					// from getId is caught, which leaves advertId null.
					try{
						advertId = idInfo.getId();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					
					googleAdId = advertId;
				}
				
				 return googleAdId; 
			 }
			
			@Override
			protected void onPostExecute(String advertId) {
				googleAdId = advertId;
				SolbedorUtil.Log("googleAdId : " + googleAdId);
				
				// Checks the singleton's cache, so a second view reuses the loaded data and gets
				// SUCCESS without a new request.
				if (ads.adsData == null) {
					AsyncHttpRequest.getInstance(mContext).setDefaultData(new RequestListener() {	
						@Override
						public void onStringRequestCompleted(String url, SolbedorAdsData data) {
							// Only result code 200 caches the data; any other code reports FAILURE
							// with the code in the message.
							if (data.getResultCode() == 200) {
								adsData = data;							
								if (listener != null)
									listener.onSolbedorDataInitialized(SolbedorConst.SUCCESS, null);
							} else {
								SolbedorUtil.Log("SolbedorAdsView init request code : " + data.getResultCode());
								if (listener != null)
									listener.onSolbedorDataInitialized(SolbedorConst.FAILURE, "SolbedorAdsView init request code : " + data.getResultCode());
							}
						}
						
						@Override
						public void onRequestError(String url, String e) {
							SolbedorUtil.Log(e);
							
							if (SolbedorConst.DEBUG)
								Toast.makeText(mContext, e, Toast.LENGTH_SHORT).show();
							
							if (listener != null)
								listener.onSolbedorDataInitialized(SolbedorConst.FAILURE, e);
						}

						@Override
						public void onDownloadRequestCompleted(String key,
								String url) {
						}
					});
				} else {
					if (listener != null)
						listener.onSolbedorDataInitialized(SolbedorConst.SUCCESS, null);
				}
			}
		};
		
		task.execute();
		
	}
	
	public SolbedorAdsData getData() {
		return adsData;
	}
	
	public String getGoogleAdId() {
		return googleAdId;
	}
	
	public interface SolbedorAdsDataListener {
		public void onSolbedorDataInitialized(int code, String msg);
	}
	
	public interface SolbedorAdsListener {
		public void onLoadComplete();
		public void onDismiss();
		public void onLoadFailed(Error e);
	}
	
	/**
	 * Needs data loaded by init. Starts with "0", then appends each nonzero channel whose count is
	 * above 0; e.g. channels 0, 3 and 5 with counts 2, 1 and 0 give "0,3".
	 */
	public String getUsableChannel() {
		String chStr = "0";
		
		for (int i = 0; i < adsData.getAdChannelArr().size(); i++) {
			AdsChannelData acd = adsData.getAdChannelArr().get(i);
			
			if (acd.getChnannel() == 0)
				continue;
			
			if (acd.getCount() > 0)
				chStr += "," + acd.getChnannel();
		}
		
		return chStr;
	}
}
