/*
 * Shows an ad as a white, rounded card centred in a full-window dialog, with a dimmed backdrop and
 * a close button under the ad. Each show() first runs init(), which builds a new view tree and a
 * new SolbedorAdsView and makes this dialog its own show listener, dismiss listener and the ad
 * view's close callback. On show, it records the host Activity's requested orientation; if a
 * listener is set, it reports the load and locks the screen to portrait. On dismiss, it pauses the
 * ad's web view, empties and drops the ad view, notifies the listener and restores the saved
 * orientation.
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

public class SolbedorHalfScreenAds extends Dialog implements DialogInterface.OnShowListener, DialogInterface.OnDismissListener, SolbedorAdsView.SolbedorAdsViewIistener{

    /**
     * Kept separately from the Dialog's own context because onShow and onDismiss cast it to
     * Activity.
     */
    private Context mContext = null;
    /**
     * May be null; then onShow skips both the load callback and the portrait lock, and onDismiss
     * skips its callback.
     */
    private SolbedorAds.SolbedorAdsListener adsListener = null;
    // The host's own orientation request, put back on dismiss.
    private int requestedOrientation;
    /**
     * Replaced by every init() and set to null in onDismiss, so it refers to a live view only
     * between show() and dismissal.
     */
    private SolbedorAdsView ads;

    /**
     * With this constructor adsListener stays null unless setSolbedorAdsListener is called before
     * show().
     */
    public SolbedorHalfScreenAds(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public SolbedorHalfScreenAds(Context context, SolbedorAds.SolbedorAdsListener adsListener) {
        // The listener-taking constructors all pass this theme.
        this(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
        this.mContext = context;
        this.adsListener = adsListener;
    }

    /**
     * Builds the content and window settings. Runs on each show(), so a second show() replaces the
     * content with a new view tree and a new SolbedorAdsView.
     */
    private void init(){
        RelativeLayout frame = new RelativeLayout(mContext);

        frame.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        frame.setLayoutParams(param);
        setContentView(frame);

        // The 45dp side margins keep the card narrower than the screen, and the 10dp top and
        // bottom margins keep a tall card off the edges.
        int margin = SolbedorUtil.dpToPx(mContext, 45);
        int padding = SolbedorUtil.dpToPx(mContext, 10);
        param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.setMargins(margin,padding, margin, padding);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setPadding(SolbedorUtil.dpToPx(mContext,5),SolbedorUtil.dpToPx(mContext,5),SolbedorUtil.dpToPx(mContext,5),SolbedorUtil.dpToPx(mContext,5));
        layout.setLayoutParams(param);
        layout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable layoutgd = new GradientDrawable();
        layoutgd.setColor(Color.WHITE);
        layoutgd.setCornerRadius(10);
        layout.setBackgroundDrawable(layoutgd);
        frame.addView(layout);

        ads = new SolbedorAdsView(mContext, VIEW_TYPE.HALF_FULL_SCREEN, this);

        // Zero height with weight 1 gives the ad the vertical space left after the 40dp bottom
        // bar, and the minimum height set next is its floor.
        LinearLayout.LayoutParams weightParam  = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0, 1);
        ads.setLayoutParams(weightParam);
        ads.setMinimumHeight(SolbedorUtil.dpToPx(mContext, SolbedorConst.ADS_MIN_HEIGHT));
        layout.addView(ads);

        weightParam = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, SolbedorUtil.dpToPx(mContext, 40));
        weightParam.gravity = Gravity.BOTTOM;
        LinearLayout bottomL = new LinearLayout(mContext);
        bottomL.setLayoutParams(weightParam);
        bottomL.setOrientation(LinearLayout.HORIZONTAL);

        layout.addView(bottomL);

        int buttonMargin = SolbedorUtil.dpToPx(mContext, 1);

        // A 38dp button plus its 1dp top margin fits inside the 40dp bar.
        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, SolbedorUtil.dpToPx(mContext, 38));
        param2.setMargins(0,buttonMargin,0,0);

        TButton okbutton = new TButton(mContext);
        okbutton.setText("닫기");
        okbutton.setGravity(Gravity.CENTER);
        okbutton.setBackgroundColor(Color.rgb(114, 114, 114), Color.rgb(196, 196, 196), 0, 0, Color.WHITE);

        okbutton.setLayoutParams(param2);
        okbutton.setTextColor(Color.WHITE);

        okbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through dismiss(), so the same onDismiss cleanup runs as for a close
                // request from the ad view.
                onCloseView();
            }
        });

        bottomL.addView(okbutton);
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        // Touching the dimmed area also dismisses and so also runs onDismiss.
        setCanceledOnTouchOutside(true);
        ColorDrawable dialogColor = new ColorDrawable(Color.BLACK);
        // An alpha of 150 out of 255 leaves the black backdrop partly see-through.
        dialogColor.setAlpha(150);
        getWindow().setBackgroundDrawable(dialogColor);

        this.setOnShowListener(this);
        this.setOnDismissListener(this);
    }

    /**
     * Takes effect for the load callback only if called before show(), because onShow reads the
     * listener.
     */
    public void setSolbedorAdsListener(SolbedorAds.SolbedorAdsListener adsListener) {
        this.adsListener = adsListener;
    }

    @Override
    public void show() {
        this.init();
        super.show();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Captured before any lock below so that onDismiss can restore the host's own setting.
        requestedOrientation = ((Activity)mContext).getRequestedOrientation();
        // The portrait lock is applied only when a listener is set. mContext must be an
        // Activity or the cast throws.
        if(adsListener != null) {
            adsListener.onLoadComplete();
            ((Activity)mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Calls WebView.onPause on the ad's web view by reflection; any exception, including the
        // one raised for a null web view, is swallowed so the rest of the cleanup still runs.
        try {
            Class.forName("android.webkit.WebView")
                    .getMethod("onPause", (Class[]) null)
                    .invoke(ads.getmWebview(), (Object[]) null);

        } catch (Exception e) {

        }
        ads.removeAllViews();

        // Nothing reuses the old view: the next show() builds a new one in init().
        ads = null;
        if(adsListener != null) {
            adsListener.onDismiss();
        }
        ((Activity)mContext).setRequestedOrientation(requestedOrientation);
    }

    @Override
    public void onCloseView() {
        this.dismiss();
    }
}
