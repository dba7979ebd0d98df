/*
 * Binds ImgSendActivity's picture view, original-size checkbox and send button. bind looks up each
 * required view by id in source, casts it and stores it in the target's matching field, and unbind
 * sets all three fields back to null. findRequiredView fails when a view is absent from the
 * layout, and its message uses the given field description.
 */
package com.belnetia.teamin.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.ButterKnife;

import com.df.global.TouchImageView;
import com.belnetia.teamin.R;

public class ImgSendActivity$$ViewBinder<T extends ImgSendActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imagePic, "field 'imagePic'");
    target.imagePic = finder.castView(view, R.id.imagePic, "field 'imagePic'");
    view = finder.findRequiredView(source, R.id.checkBoxOri, "field 'checkBoxOri'");
    target.checkBoxOri = finder.castView(view, R.id.checkBoxOri, "field 'checkBoxOri'");
    view = finder.findRequiredView(source, R.id.buttonSend, "field 'buttonSend'");
    target.buttonSend = finder.castView(view, R.id.buttonSend, "field 'buttonSend'");
  }

  @Override public void unbind(T target) {
    target.imagePic = null;
    target.checkBoxOri = null;
    target.buttonSend = null;
  }
}
