/*
 * ButterKnife binder for Dialog_sound. bind resolves the required icon and text views by id, casts
 * them and stores them on the target. unbind sets both fields to null.
 */
package com.belnetia.teamin.vm;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belnetia.teamin.R;

public class Dialog_sound$$ViewBinder<T extends Dialog_sound> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the source has no view with this id.
    view = finder.findRequiredView(source, R.id.recorder_dialog_icon, "field 'recorder_dialog_icon'");
    target.recorder_dialog_icon = finder.castView(view, R.id.recorder_dialog_icon, "field 'recorder_dialog_icon'");
    view = finder.findRequiredView(source, R.id.recorder_dialog_text, "field 'recorder_dialog_text'");
    target.recorder_dialog_text = finder.castView(view, R.id.recorder_dialog_text, "field 'recorder_dialog_text'");
  }

  @Override public void unbind(T target) {
    target.recorder_dialog_icon = null;
    target.recorder_dialog_text = null;
  }
}
