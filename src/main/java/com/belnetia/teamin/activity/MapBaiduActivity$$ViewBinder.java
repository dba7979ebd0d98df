/*
 * ButterKnife view binder that wires the six widget fields of MapBaiduActivity to their views from
 * the inflated layout and releases them again. bind must run after the layout is set and before
 * any code reads those fields.
 */
package com.belnetia.teamin.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.baidu.mapapi.map.MapView;
import com.belnetia.teamin.R;

public class MapBaiduActivity$$ViewBinder<T extends MapBaiduActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is found by id in source, then cast to the field's declared type. If an id is
   * absent, findRequiredView fails with an exception that names the field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bmapView, "field 'bmapView'");
    target.bmapView = finder.castView(view, R.id.bmapView, "field 'bmapView'");
    view = finder.findRequiredView(source, R.id.icon_back, "field 'iconBack'");
    target.iconBack = finder.castView(view, R.id.icon_back, "field 'iconBack'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.ib_listl, "field 'ibListl'");
    target.ibListl = finder.castView(view, R.id.ib_listl, "field 'ibListl'");
    view = finder.findRequiredView(source, R.id.imageViewMy, "field 'imageViewMy'");
    target.imageViewMy = finder.castView(view, R.id.imageViewMy, "field 'imageViewMy'");
    view = finder.findRequiredView(source, R.id.textRight, "field 'textRight'");
    target.textRight = finder.castView(view, R.id.textRight, "field 'textRight'");
  }

  /**
   * Nulls all six fields so the activity no longer holds its views after unbinding.
   */
  @Override public void unbind(T target) {
    target.bmapView = null;
    target.iconBack = null;
    target.title = null;
    target.ibListl = null;
    target.imageViewMy = null;
    target.textRight = null;
  }
}
