/*
 * Links the thirteen views of a task row to the fields of a Task_list_item by resource id. Each
 * lookup uses findRequiredView, which fails with the field name when the layout lacks that id, so
 * the layout and this field list must stay in step. unbind sets every bound field back to null.
 */
package com.belnetia.teamin.vm;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belnetia.teamin.R;

public class Task_list_item$$ViewBinder<T extends com.belnetia.teamin.vm.Task_list_item> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.RelativeLayout1, "field 'RelativeLayout1'");
    target.RelativeLayout1 = finder.castView(view, R.id.RelativeLayout1, "field 'RelativeLayout1'");
    // castView converts each view to the field's declared type. An id whose view has a different
    // class therefore fails here, with the field named, not later in use.
    view = finder.findRequiredView(source, R.id.ib_left_icon, "field 'ib_left_icon'");
    target.ib_left_icon = finder.castView(view, R.id.ib_left_icon, "field 'ib_left_icon'");
    view = finder.findRequiredView(source, R.id.iv_new_flag_left, "field 'iv_new_flag_left'");
    target.iv_new_flag_left = finder.castView(view, R.id.iv_new_flag_left, "field 'iv_new_flag_left'");
    view = finder.findRequiredView(source, R.id.tv_left_name, "field 'tv_left_name'");
    target.tv_left_name = finder.castView(view, R.id.tv_left_name, "field 'tv_left_name'");
    view = finder.findRequiredView(source, R.id.ib_status, "field 'ib_status'");
    target.ib_status = finder.castView(view, R.id.ib_status, "field 'ib_status'");
    view = finder.findRequiredView(source, R.id.tv_time, "field 'tv_time'");
    target.tv_time = finder.castView(view, R.id.tv_time, "field 'tv_time'");
    view = finder.findRequiredView(source, R.id.ib_right_icon, "field 'ib_right_icon'");
    target.ib_right_icon = finder.castView(view, R.id.ib_right_icon, "field 'ib_right_icon'");
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tv_content'");
    target.tv_content = finder.castView(view, R.id.tv_content, "field 'tv_content'");
    view = finder.findRequiredView(source, R.id.tv_right_name, "field 'tv_right_name'");
    target.tv_right_name = finder.castView(view, R.id.tv_right_name, "field 'tv_right_name'");
    view = finder.findRequiredView(source, R.id.left, "field 'left'");
    // left and right are declared as plain View, so they are assigned without a cast. They are the
    // containers whose visibility setNameIcon switches.
    target.left = view;
    view = finder.findRequiredView(source, R.id.right, "field 'right'");
    target.right = view;
    view = finder.findRequiredView(source, R.id.tv_count, "field 'tv_count'");
    target.tv_count = finder.castView(view, R.id.tv_count, "field 'tv_count'");
    view = finder.findRequiredView(source, R.id.iv_new_flag, "field 'iv_new_flag'");
    target.iv_new_flag = finder.castView(view, R.id.iv_new_flag, "field 'iv_new_flag'");
  }

  /**
   * Releases what bind set. Methods of the target that use these views must not run after this.
   */
  @Override public void unbind(T target) {
    target.RelativeLayout1 = null;
    target.ib_left_icon = null;
    target.iv_new_flag_left = null;
    target.tv_left_name = null;
    target.ib_status = null;
    target.tv_time = null;
    target.ib_right_icon = null;
    target.tv_content = null;
    target.tv_right_name = null;
    target.left = null;
    target.right = null;
    target.tv_count = null;
    target.iv_new_flag = null;
  }
}
