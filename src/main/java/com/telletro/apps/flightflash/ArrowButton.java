/*
 * A Button subclass that only passes the inflation constructor through, so layouts can declare it
 * by class name; it adds no behaviour.
 */
package com.telletro.apps.flightflash;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The dashboard's choose-city button, inflated from the main layouts.
 */
public class ArrowButton extends Button {

	public ArrowButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
