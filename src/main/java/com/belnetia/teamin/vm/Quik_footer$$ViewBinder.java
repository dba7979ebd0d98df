/*
 * Links the five text views of a Quik_footer to its fields by resource id. findRequiredView fails
 * with the field's name when the source has no such id, and castView converts each view to the
 * field's declared type.
 */
package com.belnetia.teamin.vm;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belnetia.teamin.R;

public class Quik_footer$$ViewBinder<T extends com.belnetia.teamin.vm.Quik_footer> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textView1, "field 'textView1'");
    target.textView1 = finder.castView(view, R.id.textView1, "field 'textView1'");
    view = finder.findRequiredView(source, R.id.textView2, "field 'textView2'");
    target.textView2 = finder.castView(view, R.id.textView2, "field 'textView2'");
    view = finder.findRequiredView(source, R.id.textView3, "field 'textView3'");
    target.textView3 = finder.castView(view, R.id.textView3, "field 'textView3'");
    view = finder.findRequiredView(source, R.id.textView4, "field 'textView4'");
    target.textView4 = finder.castView(view, R.id.textView4, "field 'textView4'");
    view = finder.findRequiredView(source, R.id.textView5, "field 'textView5'");
    target.textView5 = finder.castView(view, R.id.textView5, "field 'textView5'");
  }

  /**
   * Drops the five view references taken in bind, so the target no longer holds the dialog's
   * views.
   */
  @Override public void unbind(T target) {
    target.textView1 = null;
    target.textView2 = null;
    target.textView3 = null;
    target.textView4 = null;
    target.textView5 = null;
  }
}
