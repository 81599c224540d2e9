package kr.solbedor.example;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import kr.solbedor.sdk.Const.SolbedorConst;
import kr.solbedor.sdk.common.SolbedorAds;
import kr.solbedor.sdk.views.SolbedorFullScreenAds;

/**
 * The SDK's start, as an app uses it: initialise it with the app key of the manifest's
 * solbedor_app_key meta-data and, once that succeeds, show the full-screen ad dialog.
 */
public class ExampleActivity extends AppCompatActivity implements SolbedorAds.SolbedorAdsDataListener, SolbedorAds.SolbedorAdsListener {
	/**
	 * Package-private so ExampleActivityTest can poll it. It stays null if init fails.
	 */
	SolbedorFullScreenAds fullScreenAds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This activity is the data listener, so the result arrives in onSolbedorDataInitialized.
		SolbedorAds.getInstance(this).init(this);
	}

	@Override
	public void onSolbedorDataInitialized(int code, String msg) {
		if (code == SolbedorConst.SUCCESS) {
			// The dialog is made only after a successful init. This activity receives its load and
			// dismiss callbacks.
			fullScreenAds = new SolbedorFullScreenAds(this, this);
			fullScreenAds.show();
		} else {
			Log.w("Example", "SDK init failed: " + msg);
		}
	}

	@Override
	public void onLoadComplete() {
		Log.i("Example", "ad shown");
	}

	@Override
	public void onDismiss() {
		Log.i("Example", "ad closed");
	}

	@Override
	public void onLoadFailed(Error e) {
		Log.w("Example", "ad failed", e);
	}
}
