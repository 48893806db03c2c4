/*
 * Pages a ViewPager through a fixed list of ready-made views. Each page's key object is the view
 * itself, so instantiateItem adds that view to the container and returns it. isViewFromObject
 * matches by identity, and destroyItem removes the view again.
 */
package com.belrobex.smarthome.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over the list of views it is given, one view a page.
 */
public class ViewPageAdapater extends PagerAdapter {
	private List<View> views;

	public ViewPageAdapater(List<View> views) {
		this.views = views;
	}

	public View getView(int position) {
		return views.get(position);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
