/*
 * Wraps ImageView so callers can turn it by a whole number of degrees: setAngle hands the int
 * straight to the view's rotation.
 */
package com.mireza.rccontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView shown turned by an angle, in degrees about its centre.
 */
public class RotatableImageView extends ImageView {

	public RotatableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAngle(int angle) {
		setRotation(angle);
	}
}
