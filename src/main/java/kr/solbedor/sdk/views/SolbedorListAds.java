/*
 * Shows a list-type ad that fills the whole dialog window over a semi-transparent gray backdrop.
 * Before each show(), init() sets a new SolbedorAdsView as the content and registers this dialog
 * as its show listener, its dismiss listener and the ad view's close callback. On show with a
 * listener set, it reports the load and locks the host Activity to its current screen direction.
 * On dismiss, it pauses the web view, drops the ad view, notifies the listener and restores the
 * orientation saved at show time.
 */
package kr.solbedor.sdk.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;

import kr.solbedor.sdk.Const.VIEW_TYPE;
import kr.solbedor.sdk.common.SolbedorAds;

public class SolbedorListAds extends Dialog implements DialogInterface.OnShowListener, DialogInterface.OnDismissListener, SolbedorAdsView.SolbedorAdsViewIistener{

    private Context mContext = null;
    private SolbedorAds.SolbedorAdsListener adsListener = null;
    // The host's own orientation request, put back on dismiss.
    private int requestedOrientation;
    /**
     * Passed to SolbedorAdsView in every init().
     */
    private String viewType = VIEW_TYPE.LIST;
    private SolbedorAdsView ads;

    public SolbedorListAds(Context context) {
        // Uses 1 as adType and no listener, so the load and dismiss callbacks and the orientation
        // lock are skipped unless setSolbedorAdsListener is called before show().
        this(context, 1, null);
    }

    public SolbedorListAds(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public SolbedorListAds(Context context, int adType, SolbedorAds.SolbedorAdsListener adsListener) {
        this(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
        this.mContext = context;
        this.adsListener = adsListener;
    }

    private void init(){
        ads = new SolbedorAdsView(mContext, viewType);
        // Close requests from the ad view arrive in onCloseView.
        ads.setListener(this);
        setContentView(ads);
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        // MATCH_PARENT on both axes makes the window cover the screen instead of wrapping the ad
        // view.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(true);
        ColorDrawable dialogColor = new ColorDrawable(Color.GRAY);
        dialogColor.setAlpha(150);
        getWindow().setBackgroundDrawable(dialogColor);

        this.setOnShowListener(this);
        this.setOnDismissListener(this);
    }

    public void setSolbedorAdsListener(SolbedorAds.SolbedorAdsListener adsListener) {
        this.adsListener = adsListener;
    }

    @Override
    public void show() {
        // Content and listeners are rebuilt before each show, replacing the previous
        // SolbedorAdsView.
        this.init();
        super.show();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Saved before the lock below so that onDismiss can put it back.
        requestedOrientation = ((Activity)mContext).getRequestedOrientation();
        if(adsListener != null) {
            adsListener.onLoadComplete();

            WindowManager windowManager = ((Activity)mContext).getWindowManager();
            int rotation = windowManager.getDefaultDisplay().getRotation();
            int config = ((Activity)mContext).getResources().getConfiguration().orientation;

            // The configuration decides portrait or landscape, and the display rotation picks
            // normal or reverse. This locks the direction the screen already has, for example a
            // phone at ROTATION_90 in landscape gets LANDSCAPE and at ROTATION_270 gets
            // REVERSE_LANDSCAPE.
            if(config == Configuration.ORIENTATION_LANDSCAPE) {
                if(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                    ((Activity)mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    ((Activity)mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            } else {
                if(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) {
                    ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only the four listed reflection exceptions are swallowed; any other runtime exception
        // propagates out of onDismiss before the cleanup below.
        try {
            Class.forName("android.webkit.WebView")
                    .getMethod("onPause", (Class[]) null)
                    .invoke(ads.getmWebview(), (Object[]) null);

        }
        catch(ClassNotFoundException cnfe) {}
        catch(NoSuchMethodException nsme) {}
        catch(InvocationTargetException ite) {}
        catch (IllegalAccessException iae) {}

        ads.removeAllViews();
        // The next show() builds a fresh ad view in init(), so the old one is not kept.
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
