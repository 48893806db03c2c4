package com.belrobex.smarthome.expand;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager that the security and setting pages use.
 */
public class SHViewPager extends ViewPager {
	public SHViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
