/*
 * ButterKnife binder for Dialog_edit_voice. bind resolves five required views by id from the
 * source, casts each to its field type and assigns it to the target. unbind sets all five back to
 * null. Dialog_edit_voice calls bind for its first layout and again after switching to the larger
 * one, so each call overwrites the fields with views from the current content.
 */
package com.belnetia.teamin.vm;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belnetia.teamin.R;

public class Dialog_edit_voice$$ViewBinder<T extends Dialog_edit_voice> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup requires its id in the source, so every layout bound here must contain all five
    // ids.
    view = finder.findRequiredView(source, R.id.editTextVoice, "field 'editTextVoice'");
    target.editTextVoice = finder.castView(view, R.id.editTextVoice, "field 'editTextVoice'");
    view = finder.findRequiredView(source, R.id.btn_cancel, "field 'btn_cancel'");
    target.btn_cancel = finder.castView(view, R.id.btn_cancel, "field 'btn_cancel'");
    view = finder.findRequiredView(source, R.id.btn_ok, "field 'btn_ok'");
    target.btn_ok = finder.castView(view, R.id.btn_ok, "field 'btn_ok'");
    view = finder.findRequiredView(source, R.id.textViewSoundTime, "field 'textViewSoundTime'");
    target.textViewSoundTime = finder.castView(view, R.id.textViewSoundTime, "field 'textViewSoundTime'");
    view = finder.findRequiredView(source, R.id.imageViewPlay, "field 'imageViewPlay'");
    target.imageViewPlay = finder.castView(view, R.id.imageViewPlay, "field 'imageViewPlay'");
  }

  /**
   * Clears the same five fields that bind sets.
   */
  @Override public void unbind(T target) {
    target.editTextVoice = null;
    target.btn_cancel = null;
    target.btn_ok = null;
    target.textViewSoundTime = null;
    target.imageViewPlay = null;
  }
}
