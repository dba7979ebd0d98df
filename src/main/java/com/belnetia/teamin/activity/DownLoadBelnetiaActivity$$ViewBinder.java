/*
 * Wires the views of the download screen into the fields of a DownLoadBelnetiaActivity and
 * releases them again. bind looks up each of seven views by resource id in the source and casts it
 * to its field's type. unbind sets the same seven fields to null, so it is meant to follow a bind
 * on the same target.
 */
package com.belnetia.teamin.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.belnetia.teamin.R;

public class DownLoadBelnetiaActivity$$ViewBinder<T extends com.belnetia.teamin.activity.DownLoadBelnetiaActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a layout lacking any of these ids fails here, with the quoted
   * field name in the message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.icon_back, "field 'iconBack'");
    target.iconBack = finder.castView(view, R.id.icon_back, "field 'iconBack'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.btn_android, "field 'btnAndroid'");
    target.btnAndroid = finder.castView(view, R.id.btn_android, "field 'btnAndroid'");
    view = finder.findRequiredView(source, R.id.btn_ios, "field 'btnIos'");
    target.btnIos = finder.castView(view, R.id.btn_ios, "field 'btnIos'");
    view = finder.findRequiredView(source, R.id.btn_pc, "field 'btnPc'");
    target.btnPc = finder.castView(view, R.id.btn_pc, "field 'btnPc'");
    view = finder.findRequiredView(source, R.id.cloud, "field 'cloud'");
    target.cloud = finder.castView(view, R.id.cloud, "field 'cloud'");
    view = finder.findRequiredView(source, R.id.download, "field 'download'");
    target.download = finder.castView(view, R.id.download, "field 'download'");
  }

  @Override public void unbind(T target) {
    target.iconBack = null;
    target.title = null;
    target.btnAndroid = null;
    target.btnIos = null;
    target.btnPc = null;
    target.cloud = null;
    target.download = null;
  }
}
