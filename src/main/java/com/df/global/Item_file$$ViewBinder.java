/*
 * Connects the four widget fields of an Item_file to the views in its row layout by id, failing if
 * any is missing, and clears them again on unbind.
 */
package com.df.global;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belnetia.teamin.R;

public class Item_file$$ViewBinder<T extends com.df.global.Item_file> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageIcon, "field 'imageIcon'");
    target.imageIcon = finder.castView(view, R.id.imageIcon, "field 'imageIcon'");
    view = finder.findRequiredView(source, R.id.textName, "field 'textName'");
    target.textName = finder.castView(view, R.id.textName, "field 'textName'");
    view = finder.findRequiredView(source, R.id.textSize, "field 'textSize'");
    target.textSize = finder.castView(view, R.id.textSize, "field 'textSize'");
    view = finder.findRequiredView(source, R.id.checkBoxFile, "field 'checkBoxFile'");
    target.checkBoxFile = finder.castView(view, R.id.checkBoxFile, "field 'checkBoxFile'");
  }

  /**
   * Nulls every bound field so the holder no longer references the row's views.
   */
  @Override public void unbind(T target) {
    target.imageIcon = null;
    target.textName = null;
    target.textSize = null;
    target.checkBoxFile = null;
  }
}
