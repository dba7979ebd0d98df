/*
 * ButterKnife binder for Dialog_download. bind looks up each required view by id in the source,
 * casts it to the field's type and stores it on the target. unbind sets both fields back to null.
 */
package com.belnetia.teamin.vm;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belnetia.teamin.R;

public class Dialog_download$$ViewBinder<T extends Dialog_download> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is not in the source, naming the field in its message.
    view = finder.findRequiredView(source, R.id.textViewInfo, "field 'textViewInfo'");
    target.textViewInfo = finder.castView(view, R.id.textViewInfo, "field 'textViewInfo'");
    view = finder.findRequiredView(source, R.id.progressBarDown, "field 'progressBarDown'");
    target.progressBarDown = finder.castView(view, R.id.progressBarDown, "field 'progressBarDown'");
  }

  @Override public void unbind(T target) {
    target.textViewInfo = null;
    target.progressBarDown = null;
  }
}
