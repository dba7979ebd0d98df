/*
 * ButterKnife binder for Dialog_todo. bind takes the message view and the two buttons from the
 * source by id, casts each to its field type and stores it on the target. unbind clears all three
 * fields.
 */
package com.belnetia.teamin.vm;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belnetia.teamin.R;

public class Dialog_todo$$ViewBinder<T extends Dialog_todo> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup throws if dialog_todo has no view with that id.
    view = finder.findRequiredView(source, R.id.textview_dialog, "field 'textview_dialog'");
    target.textview_dialog = finder.castView(view, R.id.textview_dialog, "field 'textview_dialog'");
    view = finder.findRequiredView(source, R.id.btn_true, "field 'btn_true'");
    target.btn_true = finder.castView(view, R.id.btn_true, "field 'btn_true'");
    view = finder.findRequiredView(source, R.id.btn_false, "field 'btn_false'");
    target.btn_false = finder.castView(view, R.id.btn_false, "field 'btn_false'");
  }

  @Override public void unbind(T target) {
    target.textview_dialog = null;
    target.btn_true = null;
    target.btn_false = null;
  }
}
