/*
 * ButterKnife binder for ShareSelectMemberActivity. bind finds five views by resource id in source
 * and casts each into the matching target field. unbind sets those same five fields back to null.
 */
package com.belnetia.teamin.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belnetia.teamin.R;

public class ShareSelectMemberActivity$$ViewBinder<T extends com.belnetia.teamin.activity.ShareSelectMemberActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is absent, and the quoted text identifies the field
        // in the error.
        view = finder.findRequiredView(source, R.id.icon_back, "field 'iconBack'");
        target.iconBack = finder.castView(view, R.id.icon_back,"field 'iconBack'");
        view = finder.findRequiredView(source, R.id.title, "field 'title'");
        target.title = finder.castView(view,R.id.title, "field 'title'");
        view = finder.findRequiredView(source, R.id.ib_listl, "field 'ibListl'");
        target.ibListl = finder.castView(view,R.id.ib_listl, "field 'ibListl'");
        view = finder.findRequiredView(source, R.id.textRight, "field 'textRight'");
        target.textRight = finder.castView(view,R.id.textRight, "field 'textRight'");
        view = finder.findRequiredView(source, R.id.listViewMember, "field 'listViewMember'");
        target.listViewMember = finder.castView(view, R.id.listViewMember,"field 'listViewMember'");
    }

    @Override public void unbind(T target) {
    	// These assignments mirror bind field for field.
    	target.iconBack = null;
        target.title = null;
        target.ibListl = null;
        target.textRight = null;
        target.listViewMember = null;
    }
}
