/*
 * Modal dialog that hosts a full-screen SolbedorAdsView inside a white rounded card, with a close
 * button beneath it. The layout is built in show(), and the dialog registers itself as the view's
 * close listener, so a link tap or a failed load dismisses it. onShow saves the activity's
 * requested orientation and, when a listener is set, reports load complete and locks the screen to
 * portrait. onDismiss pauses the WebView, drops the view, notifies the listener and restores the
 * orientation. The context must be an Activity, because both callbacks cast it.
 */
package kr.solbedor.sdk.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import kr.solbedor.sdk.Const.SolbedorConst;
import kr.solbedor.sdk.Const.VIEW_TYPE;
import kr.solbedor.sdk.Util.SolbedorUtil;
import kr.solbedor.sdk.common.SolbedorAds;

public class SolbedorFullScreenAds extends Dialog implements 
								DialogInterface.OnShowListener, 
								DialogInterface.OnDismissListener,
								SolbedorAdsView.SolbedorAdsViewIistener {
	
	private Context mContext = null;
	private SolbedorAds.SolbedorAdsListener adsListener = null;
	// The host's own orientation request, put back on dismiss.
	private int requestedOrientation;

	public SolbedorFullScreenAds(Context context, int themeResId) {
		super(context, themeResId);
		this.mContext = context;
	}
	
	public SolbedorFullScreenAds(Context context, SolbedorAds.SolbedorAdsListener listener) {
		this(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
		mContext = context;
		adsListener = listener;
	}
	
	/**
	 * Set by each show and cleared in onDismiss.
	 */
	private SolbedorAdsView ads;
	
	private void init() {
		RelativeLayout container = new RelativeLayout(mContext);
		container.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		container.setLayoutParams(params);
		this.setContentView(container);
		
		// frame
		int padding = SolbedorUtil.dpToPx(mContext, 34);
		RelativeLayout.LayoutParams frameParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// A margin of 34 dp on every side (e.g. 68 px at density 2.0) keeps the card off the
		// screen edges, and CENTER_IN_PARENT centers it.
		frameParam.setMargins(padding, padding, padding, padding);
		frameParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		LinearLayout frame = new LinearLayout(mContext);
		frame.setLayoutParams(frameParam);
		frame.setOrientation(LinearLayout.VERTICAL);
		
		GradientDrawable frameGd = new GradientDrawable();
		frameGd.setColor(Color.WHITE);
		frameGd.setCornerRadius(10);
		frame.setBackgroundDrawable(frameGd);
		
		container.addView(frame);
		
		// Webview
		ads = new SolbedorAdsView(mContext, VIEW_TYPE.FULL_SCREEN, this);
		// A height of 0 with weight 1 lets the ad take the card's space left after the 65 dp
		// bottom bar, and the minimum height keeps it at least 200 dp tall.
		LinearLayout.LayoutParams adsParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
		adsParam.setMargins(0, SolbedorUtil.dpToPx(mContext, 3), 0, 0);
		ads.setLayoutParams(adsParam);
		ads.setMinimumHeight(SolbedorUtil.dpToPx(mContext, SolbedorConst.ADS_MIN_HEIGHT));
		
		frame.addView(ads);
		
		// Bottom
		LinearLayout.LayoutParams bottomParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SolbedorUtil.dpToPx(mContext, 65));
		LinearLayout bottomFrame = new LinearLayout(mContext);
		bottomFrame.setLayoutParams(bottomParam);
		bottomFrame.setGravity(Gravity.CENTER);
		frame.addView(bottomFrame);
		
		// Close button
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(SolbedorUtil.dpToPx(mContext, 187), SolbedorUtil.dpToPx(mContext, 36));
		TButton btnClose = new TButton(mContext);
		btnClose.setText("닫기");
		btnClose.setGravity(Gravity.CENTER);
		// Navy normally and grey while pressed, swapped by TButton's touch handling; 100 is the
		// corner radius in pixels.
		btnClose.setBackgroundColor(Color.rgb(57, 71, 101), Color.rgb(196, 196, 196), 100, Color.TRANSPARENT, Color.WHITE);
		btnClose.setLayoutParams(params1);
		btnClose.setTextColor(Color.WHITE);
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onCloseView();
			}
		});
		bottomFrame.addView(btnClose);
		
		Window window = getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);
		// A touch outside the card cancels the dialog, which dismisses it and runs onDismiss just
		// as the close button does.
		setCanceledOnTouchOutside(true);
		
		ColorDrawable dialogColor = new ColorDrawable(Color.rgb(36, 51, 84));
		// An alpha of 179 out of 255 leaves the dark backdrop about 70% opaque.
		dialogColor.setAlpha(179);
		getWindow().setBackgroundDrawable(dialogColor);
		
		setOnShowListener(this);
		setOnDismissListener(this);
	}
	
	public void setSolbedorAdsListener(SolbedorAds.SolbedorAdsListener listener) {
		this.adsListener = listener;
	}
	
	@Override
	public void show() {
		// init runs on every show, rebuilding the content and creating a new ad view that calls
		// SolbedorAds.init again.
		init();
		super.show();
	}

	@Override
	public void onShow(DialogInterface dialog) {
		requestedOrientation = ((Activity) mContext).getRequestedOrientation();
		// Fires when the dialog appears, not when the ad page finishes loading.
		if (adsListener != null) {
			adsListener.onLoadComplete();
			((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		try {
	        // WebView.onPause is called by reflection; any failure, including a null WebView when
	        // the ad layout was never built, is swallowed so the cleanup below still runs.
	        Class.forName("android.webkit.WebView")
	                .getMethod("onPause", (Class[]) null)
	                .invoke(ads.getmWebview(), (Object[]) null);
		
		} catch(Exception e){}
		ads.removeAllViews();
		ads = null;
		
		if (adsListener != null) {
			adsListener.onDismiss();
		}
		((Activity) mContext).setRequestedOrientation(requestedOrientation);
	}

	@Override
	public void onCloseView() {
		// Every close path, whether from the button, the ad view or a failed load, ends in dismiss
		// and therefore in onDismiss.
		this.dismiss();
	}
}
