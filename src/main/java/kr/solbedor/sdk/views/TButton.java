/*
 * TextView that works as a button by watching its own touches and swapping between a default and a
 * pressed rounded background. setBackgroundColor must run first to create both drawables. onTouch
 * returns false, so normal click handling still receives the events and the OnClickListener fires.
 */
package kr.solbedor.sdk.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class TButton extends TextView implements View.OnTouchListener {
	private GradientDrawable defaultColor, pressedColor;
	
	public TButton(Context context) {
		super(context);
		init();
	}
	
	public TButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public TButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	private void init() {
		setClickable(true);
		setOnTouchListener(this);
	}
	
	/**
	 * Both drawables share the corner radius and stroke and differ only in fill; only the default
	 * one is shown now.
	 */
	@SuppressWarnings("deprecation")
	public void setBackgroundColor(int defaultColor, int pressedColor, int cornerRadius, int strokeColor, int strokeSize) {
		GradientDrawable defaultColorGD = new GradientDrawable();
		defaultColorGD.setColor(defaultColor);
		defaultColorGD.setCornerRadius(cornerRadius);
		defaultColorGD.setStroke(strokeSize, strokeColor);
		this.defaultColor = defaultColorGD;
		
		// setBackground exists from API 16; older releases use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			this.setBackground(defaultColorGD);
		else
			this.setBackgroundDrawable(defaultColorGD);
		
		GradientDrawable pressedColorGD = new GradientDrawable();
		pressedColorGD.setColor(pressedColor);
		pressedColorGD.setCornerRadius(cornerRadius);
		pressedColorGD.setStroke(strokeSize, strokeColor);
		this.pressedColor = pressedColorGD;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		
		switch(action) {
			// A press shows the pressed drawable, release or cancel restores the default, and
			// moves leave it unchanged.
			case MotionEvent.ACTION_DOWN : 
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					this.setBackground(pressedColor);
				else
					this.setBackgroundDrawable(pressedColor);
				break;
			case MotionEvent.ACTION_UP :
			case MotionEvent.ACTION_CANCEL :
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					this.setBackground(defaultColor);
				else
					this.setBackgroundDrawable(defaultColor);
				break;
		}
		
		return false;
	}

}
