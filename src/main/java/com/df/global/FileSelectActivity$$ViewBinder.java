/*
 * Binds the six views of FileSelectActivity: bind looks up each required view by id in source and
 * casts it into the matching target field, and unbind sets all six fields back to null.
 */
package com.df.global;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belnetia.teamin.R;

public class FileSelectActivity$$ViewBinder<T extends FileSelectActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // One View variable is reused, as each lookup is cast into its field before the next.
    View view;
    // The quoted field text is what ButterKnife puts in its error when a required view is missing
    // or has the wrong type.
    view = (View) finder.findRequiredView(source, R.id.imageBack, "field 'imageBack'");
    target.imageBack = (ImageView) finder.castView(view, R.id.imageBack, "field 'imageBack'");
    view = (View) finder.findRequiredView(source, R.id.textViewTitl, "field 'textViewTitl'");
    target.textViewTitl = (TextView) finder.castView(view, R.id.textViewTitl, "field 'textViewTitl'");
    view = (View) finder.findRequiredView(source, R.id.textViewRight, "field 'textViewRight'");
    target.textViewRight = (TextView) finder.castView(view, R.id.textViewRight, "field 'textViewRight'");
    view = (View) finder.findRequiredView(source, R.id.listViewFile, "field 'listViewFile'");
    target.listViewFile = (ListView) finder.castView(view, R.id.listViewFile, "field 'listViewFile'");
    view = (View) finder.findRequiredView(source, R.id.textViewOK, "field 'textViewOK'");
    target.textViewOK = (TextView) finder.castView(view, R.id.textViewOK, "field 'textViewOK'");
    view = (View) finder.findRequiredView(source, R.id.textViewMenu, "field 'textViewMenu'");
    target.textViewMenu = (TextView) finder.castView(view, R.id.textViewMenu, "field 'textViewMenu'");
  }

  /**
   * Clears every bound reference so the target no longer holds its views after unbinding.
   */
  @Override
  public void unbind(T target) {
    target.imageBack = null;
    target.textViewTitl = null;
    target.textViewRight = null;
    target.listViewFile = null;
    target.textViewOK = null;
    target.textViewMenu = null;
  }
}
