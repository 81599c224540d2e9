/*
 * Ad slot view that asks the SolbedorAds singleton to initialize when it is constructed; the
 * success callback builds a scrolling WebView and loads the ad page for this view's type. The page
 * URL carries the package name, orientation, manifest app key, data sequence, screen height,
 * advertising ID and usable channels. After each page load, a script sends the page's tp:channel
 * meta value back through the "solbedor" JavaScript bridge, which lowers that channel's count in
 * the shared data. Links outside the ad-box pages open externally and, like setup failures, ask
 * the listener to close.
 */
package kr.solbedor.sdk.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.solbedor.common.data.AdsChannelData;
import kr.solbedor.common.data.SolbedorAdsData;
import kr.solbedor.sdk.Const.SolbedorConst;
import kr.solbedor.sdk.Const.VIEW_TYPE;
import kr.solbedor.sdk.Util.SolbedorUtil;
import kr.solbedor.sdk.common.SolbedorAds;

public class SolbedorAdsView extends RelativeLayout implements SolbedorAds.SolbedorAdsDataListener {
	private SolbedorAdsViewIistener listener = null;
	private Context mContext = null;
	private NestedScrollView container = null;
	private WebView mWebview = null;
	/**
	 * Defaults to full screen; the XML constructor also falls back to it when the attribute is
	 * missing or unreadable.
	 */
	private String viewType = VIEW_TYPE.FULL_SCREEN;

	public SolbedorAdsView(Context context) {
		// The cast selects the AttributeSet constructor, since a bare null would also match the
		// String one.
		this(context, (AttributeSet)null);
	}
	
	public SolbedorAdsView(Context context, String viewType) {
		this(context, viewType, null);
	}
	
	public SolbedorAdsView(Context context, String viewType, SolbedorAdsViewIistener listener) {
		super(context);
		
		this.viewType = viewType;
		this.mContext = context;
		this.listener = listener;
		
		init();
	}

	public SolbedorAdsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0 );
	}
	
	public SolbedorAdsView(final Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		
		String packname = "http://schemas.android.com/apk/lib/sdk.solbedor.kr";
		
		if (attrs != null) {
			try {
				// Reads the custom viewType attribute from the packname namespace directly, not
				// through a styleable.
				viewType = attrs.getAttributeValue(packname, "viewType");
				if (viewType == null)
					viewType = VIEW_TYPE.FULL_SCREEN;
			} catch (Exception e){
				viewType = VIEW_TYPE.FULL_SCREEN;
			}
		}
		
		
		init();
	}
	
	@TargetApi(21)
	public SolbedorAdsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		mContext = context;
		
		init();
	}
	
	private void init() {
		// The view is its own data listener, so no layout exists until onSolbedorDataInitialized
		// reports SUCCESS.
		SolbedorAds.getInstance(mContext).init(this);
	}
	
	private void initLayout() {
		SolbedorUtil.Log("SolbedorAdsView initLayout... ");
		Point screenSize = SolbedorUtil.getScreenSize(mContext);
		
		container = new NestedScrollView(mContext);
		LayoutParams params = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		container.setLayoutParams(params);
		
		this.addView(container);
		
		mWebview = new WebView(mContext);
		params = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mWebview.setLayoutParams(params);
		mWebview.setVerticalScrollBarEnabled(false);
		container.addView(mWebview);
		
		WebSettings setting = mWebview.getSettings();
		setting.setJavaScriptEnabled(true);
		
		// Consuming long presses and turning off haptics keeps the WebView from starting its own
		// long-press handling.
		mWebview.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		mWebview.setLongClickable(false);
		mWebview.setHapticFeedbackEnabled(false);
		
		mWebview.addJavascriptInterface(new WebViewInterface(mWebview), "solbedor");
		mWebview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {				
				SolbedorUtil.Log("shouldOverrideUrlLoading..." + url);
				// Ad-box pages load inside the WebView; every other URL opens through ACTION_VIEW,
				// and then the listener is asked to close.
				if (url.contains("/SDK/ShowADBox") || url.contains("/sdk/showsdkbox")) {
					return false;
				}
					
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				mContext.startActivity(browserIntent);
				
				if (listener != null)
					listener.onCloseView();
				
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Relies on the page providing $; the meta value, or null when the tag is absent,
				// is handed to WebViewInterface.showHTML.
				view.loadUrl("javascript:window.solbedor.showHTML('tp:channel', $('meta[property=\"tp:channel\"]').attr('content'));");
			}
		});

		try {
			SolbedorAds ads = SolbedorAds.getInstance(mContext);
			SolbedorAdsData data = ads.getData();
			
			Map<String, String> extraHeaders = new HashMap<String, String>();
			// SDK_SEQ is sent both as a request header and as a query value.
			extraHeaders.put("SDK_SEQ", String.valueOf(data.getSeq()));
			
			// height is the screen height in pixels minus the status bar, and Certification_Code
			// comes from the manifest's solbedor_app_key meta-data.
			String url = String.format("%s?" +
							"Package_Name=%s&" +
							"Orientation=%s&" + 
							"Certification_Code=%s&" + 
							"SDK_SEQ=%s&" + 
							"height=%s&" + 
							"ad_id=%s&" + 
							"usable_channel=%s&" + 
							"viewType=%s",
					data.getAdsData(viewType).getUrl(),
					mContext.getPackageName(),
					SolbedorUtil.getOrientation(mContext),
					SolbedorUtil.getMetadata(mContext, SolbedorConst.SOLBEDOR_APP_KEY),
					String.valueOf(data.getSeq()),
					String.valueOf(screenSize.y),
					ads.getGoogleAdId(),
					ads.getUsableChannel(),
					viewType
					);
			
			mWebview.loadUrl(url, extraHeaders);
		} catch (NullPointerException e) {
			SolbedorUtil.Log(e.toString());
			if (listener != null)
				listener.onCloseView();
		}
	}
	
	public void setListener(SolbedorAdsViewIistener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onSolbedorDataInitialized(int code, String msg) {
		SolbedorUtil.Log("onSolbedorDataInitialized ... " + code);
		
		// On failure, the message is shown as a toast only when SolbedorConst.DEBUG is set, and
		// the listener is told to close.
		if (code == SolbedorConst.SUCCESS) {
			initLayout();
		} else {
			if (SolbedorConst.DEBUG)
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			
			if (listener != null)
				listener.onCloseView();
		}
	}
	
	public interface SolbedorAdsViewIistener {
		public void onCloseView();
	}
	
	public class JavaScriptInterface {
		private Context mContext;

	    JavaScriptInterface(Context c) {
	        mContext = c;
	    }
	    
	    @JavascriptInterface
	    public void playVideo() {
	    	SolbedorUtil.Log("playVideo");
	    }
	}
	
	/**
	 * Null until initLayout has run.
	 */
	public WebView getmWebview() {
		return mWebview;
	}
	
	public class WebViewInterface {
		private WebView mAppView;
		
		public WebViewInterface(WebView view) {
			mAppView = view;
		}
		
		/**
		 * Called from the page script injected in onPageFinished.
		 */
		@JavascriptInterface
		public void showHTML(String tag, String value) {
			if (tag.equals("tp:channel")) {				
				int chNum;
				try {
					// A null or non-numeric value throws here and is ignored, and so is channel 0.
					chNum = Integer.parseInt(value);
				} catch (NumberFormatException e) {
					return;
				}
				
				if (chNum == 0)
					return;
				
				AdsChannelData channel = null;
				
				// Decrements only the first channel whose number matches, once per report; e.g. a
				// value of "3" takes channel 3 from 1 to 0, after which getUsableChannel leaves it
				// out.
				ArrayList<AdsChannelData> channelList = SolbedorAds.getInstance(mContext).getData().getAdChannelArr();
				for (AdsChannelData ch : channelList) {
					if (ch.getChnannel() == chNum) {
						channel = ch;
						break;
					}
				}
				
				if (channel != null)
					channel.setCount(channel.getCount() - 1);
			}
		}
	}

}
