/*
 * Binds ImageActivity's pager and percentage text: bind finds each required view by id in source,
 * casts it to the field's type and assigns it to the target, and unbind nulls both fields. The
 * description strings name the field in ButterKnife's failure messages.
 */
package com.belnetia.teamin.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.df.global.ViewPageEx;
import com.belnetia.teamin.R;

public class ImageActivity$$ViewBinder<T extends ImageActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewPage1, "field 'viewPage1'");
    target.viewPage1 = finder.castView(view, R.id.viewPage1, "field 'viewPage1'");
    view = finder.findRequiredView(source, R.id.textViewPercent, "field 'textViewPercent'");
    target.textViewPercent = finder.castView(view, R.id.textViewPercent, "field 'textViewPercent'");
  }

  @Override public void unbind(T target) {
    target.viewPage1 = null;
    target.textViewPercent = null;
  }
}
