/*
 * Stateless static helpers that the ad views call to measure the screen, build the ad request and
 * style touch feedback; logging only happens while SolbedorAds.isDebug is set.
 */
package kr.solbedor.sdk.Util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import kr.solbedor.sdk.Const.SolbedorConst;
import kr.solbedor.sdk.common.SolbedorAds;

public class SolbedorUtil {
	
	/**
	 * Returns pixels with the status bar height taken off y; e.g. a 1080x1920 display with a 63 px
	 * bar gives (1080, 1857).
	 */
	public static Point getScreenSize(Context context) {
		int Measuredwidth = 0;
		int Measuredheight = 0;
		
		Point size = new Point();
		WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		
		int statusHeight = 0;
	    // Looked up by name in the platform resources; when it is missing the id is 0 and nothing
	    // is subtracted.
	    int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
	    if( resourceId > 0 ) {
	    	statusHeight = context.getResources().getDimensionPixelSize(resourceId);
	    }
	    
		// Display.getSize exists from API 13; older releases fall back to the deprecated width and
		// height getters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			w.getDefaultDisplay().getSize(size);
			Measuredwidth = size.x;
			Measuredheight = size.y - statusHeight;
		} else {
			Display d = w.getDefaultDisplay();
			Measuredwidth = d.getWidth();
			Measuredheight = d.getHeight() - statusHeight;
		}
		size.set(Measuredwidth, Measuredheight);
		
		return size;
	}
	
	/**
	 * Reads a string from the app's manifest meta-data; returns null when there is no meta-data
	 * bundle, the key is absent, or the package lookup fails.
	 */
	public static String getMetadata(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData == null) {
				return null;
			}
			return ai.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
	public static String getOrientation(Context mContext) {
		int orientation = mContext.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			return "landscape";
		else
			return "portrait";
	}
	
	/**
	 * Writes at error level under the ADSDK tag, and only while SolbedorAds.isDebug is true.
	 */
	public static void Log(String log) {
		if (SolbedorAds.isDebug)
			Log.e(SolbedorConst.LOG, log);
	}
	
	/**
	 * Scales dp by the display density and rounds; e.g. 34 dp at density 2.0 gives 68 px.
	 */
	public static int dpToPx(Context mCtx, float dp) {
		Resources r = mCtx.getResources();
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
				dp, 
				r.getDisplayMetrics()));
	}
	
	public static StateListDrawable makeSelector(int color) {
		StateListDrawable res = new StateListDrawable();
		res.setExitFadeDuration(400);
		// An alpha of 45 out of 255 makes the pressed color a faint overlay, which fades out over
		// 400 ms on release.
		res.setAlpha(45);
		res.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(color));
		// The empty state set matches every state, so it must be added last or it would shadow the
		// pressed entry.
		res.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));
		return res;
    }
	
	public static ColorStateList makeColorState(int enableColor, int pressedColor) {
		// States are matched in order, so pressed has to come before enabled, or an enabled view
		// would never show the pressed color.
		int[][] states = new int[][] {
			    new int[] {android.R.attr.state_pressed}, // pressed
			    new int[] {android.R.attr.state_enabled}  // enabled
			};
			int[] tintcolors = new int[] {
			    pressedColor, enableColor
			};

		return new ColorStateList(states, tintcolors);
	}
}
