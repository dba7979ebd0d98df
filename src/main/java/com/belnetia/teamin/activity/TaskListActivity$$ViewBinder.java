/*
 * Looks up six views of a TaskListActivity by resource id and stores them in its annotated fields,
 * then clears those fields on unbind. bind must run after the content view is set, because each
 * lookup is required and a missing view fails with the quoted field name.
 */
package com.belnetia.teamin.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belnetia.teamin.R;

public class TaskListActivity$$ViewBinder<T extends com.belnetia.teamin.activity.TaskListActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is found first and then cast to the field's declared type, so a layout view of the
   * wrong kind fails here rather than at first use.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.icon_back, "field 'iconBack'");
    target.iconBack = finder.castView(view, R.id.icon_back, "field 'iconBack'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.ib_listl, "field 'ibListl'");
    target.ibListl = finder.castView(view, R.id.ib_listl, "field 'ibListl'");
    view = finder.findRequiredView(source, R.id.textRight, "field 'textRight'");
    target.textRight = finder.castView(view, R.id.textRight, "field 'textRight'");
    view = finder.findRequiredView(source, R.id.task_list, "field 'taskList'");
    target.taskList = finder.castView(view, R.id.task_list, "field 'taskList'");
    view = finder.findRequiredView(source, R.id.imagebutton_today, "field 'imagebuttonToday'");
    target.imagebuttonToday = finder.castView(view, R.id.imagebutton_today, "field 'imagebuttonToday'");
  }

  /**
   * Drops the references so detached views can be collected; the fields must not be used
   * afterwards.
   */
  @Override public void unbind(T target) {
    target.iconBack = null;
    target.title = null;
    target.ibListl = null;
    target.textRight = null;
    target.taskList = null;
    target.imagebuttonToday = null;
  }
}
