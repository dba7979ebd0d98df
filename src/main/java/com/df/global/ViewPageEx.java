/*
 * Pages are inflated into a list with the pager as layout parent, but they are not attached to it.
 * init installs an adapter that adds and removes those same views by position. Page selection goes
 * through one stored OnPageSelected, which can be replaced at any time. Exceptions it throws are
 * logged.
 */
package com.df.global;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * ViewPager over a fixed list of page views: add the pages with addViewId, then call init.
 */
public class ViewPageEx extends ViewPager {
	public interface OnPageSelected {
		void run(int index) throws Exception;
	}

	/**
	 * Run on a long press of any page.
	 */
	public Func onLongClick;
	final ArrayList<View> pages = new ArrayList<View>();
	OnPageSelected onPageSelected;

	public ViewPageEx(Context context) {
		super(context);
	}

	public ViewPageEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Inflates layoutRes as the next page and returns its root.
	 */
	public View addViewId(int layoutRes) {
		// With the pager as root but attachToRoot false, the page gets the pager's layout params
		// without being added. The adapter adds it later.
		View vi = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
		vi.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Without a handler the press is left unconsumed, so normal long-click handling
				// continues.
				if (onLongClick == null)
					return false;
				onLongClick.run();
				return true;
			}
		});
		pages.add(vi);
		return vi;
	}

	/**
	 * Shows the pages added so far.
	 */
	public void init() {
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Page views are their own keys, since instantiateItem returns the view itself.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View vi = pages.get(position);
				container.addView(vi);
				return vi;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Read at each event, so setOnPageSelected works before or after init.
				if (onPageSelected != null) {
					try {
						onPageSelected.run(position);
					} catch (Exception e) {
						Sys.logErr(e);
					}
				}
			}
		});
	}

	public void setOnPageSelected(OnPageSelected onPageSelected) {
		this.onPageSelected = onPageSelected;
	}

	public int getCurrentIndex() {
		return getCurrentItem();
	}

	/**
	 * Indexes the list of added pages, whether or not the pager currently holds that page's view.
	 */
	public View getView(int index) {
		return pages.get(index);
	}
}
