/*
 * Shared constants for the SDK: endpoint addresses, manifest and request keys, the log tag, and
 * the result codes that the data listener reports.
 */
package kr.solbedor.sdk.Const;

public class SolbedorConst {
	public static boolean DEBUG = false;					// 개발 디버깅용
	
	public static final String TKEY = "tkey";
	public static final String SOLBEDOR_APP_KEY = "solbedor_app_key";
	public static final String INITIALIZE_URL = "http://sdk.adnet.example/app/initialize";
	public static final String DEBUG_INITIALIZE_URL = "http://sdk.adnet-dev.example/app/initialize";
	public static final String INITIALIZE_KEY = "SDK_INITIALIZE";
	public static final String CERTIFICATE_ERROR = "Not valid Certification Code";
	public static final String LOG = "ADSDK";
	/**
	 * SUCCESS and FAILURE are the only codes SolbedorAds passes to onSolbedorDataInitialized.
	 */
	public static final int SUCCESS = 1;
	public static final int FAILURE = 2;
	
	public static final String FULLSIZE = "FULLSIZE";
	
	/**
	 * In dp; the full-screen dialog converts it with dpToPx for the ad view's minimum height.
	 */
	public static final int ADS_MIN_HEIGHT = 200;
	
}
