/*
 * ButterKnife binder for ShareSelectActivity. bind looks up six views by resource id in source and
 * casts each into the matching field of the target. unbind sets those same six fields to null so
 * the activity keeps no view references after unbinding.
 */
package com.belnetia.teamin.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belnetia.teamin.R;

public class ShareSelectActivity$$ViewBinder<T extends com.belnetia.teamin.activity.ShareSelectActivity>
		implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails when the id is missing from source, and the quoted text names the
		// field in that error.
		view = finder.findRequiredView(source, R.id.buttonMember,
				"field 'buttonMember'");
		target.buttonMember = finder.castView(view, R.id.buttonMember,
				"field 'buttonMember'");
		view = finder.findRequiredView(source, R.id.textViewRecently,
				"field 'textViewRecently'");
		target.textViewRecently = finder.castView(view, R.id.textViewRecently,
				"field 'textViewRecently'");
		view = finder.findRequiredView(source, R.id.listViewGroup,
				"field 'listViewGroup'");
		target.listViewGroup = finder.castView(view, R.id.listViewGroup,
				"field 'listViewGroup'");
		view = finder.findRequiredView(source, R.id.icon_back, "field 'iconBack'");
		target.iconBack = finder.castView(view, R.id.icon_back,"field 'iconBack'");
		view = finder.findRequiredView(source, R.id.title, "field 'title'");
		target.title = finder.castView(view,R.id.title, "field 'title'");
		view = finder.findRequiredView(source, R.id.ib_listl, "field 'ibListl'");
		target.ibListl = finder.castView(view,R.id.ib_listl, "field 'ibListl'");
	}

	@Override
	public void unbind(T target) {
		// The fields cleared here must match those assigned in bind. A field set there but not
		// cleared here would keep its view.
		target.buttonMember = null;
		target.textViewRecently = null;
		target.listViewGroup = null;
		target.iconBack = null;
		target.title = null;
		target.ibListl = null;
	}

}
