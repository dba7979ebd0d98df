/*
 * Connects a Main_list_item holder to its layout. bind looks up each of ten views by id in the
 * source and assigns it to the matching field, and unbind clears those same fields. bind must run
 * before the holder's fields are used, and after unbind every field is null again.
 */
package com.belnetia.teamin.vm;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belnetia.teamin.R;

public class Main_list_item$$ViewBinder<T extends Main_list_item> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the id is absent. castView
    // converts the view to the field's declared type. A layout missing any of these ids stops
    // binding at that view.
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = finder.castView(view, R.id.content, "field 'content'");
    view = finder.findRequiredView(source, R.id.user_icon, "field 'user_icon'");
    target.user_icon = finder.castView(view, R.id.user_icon, "field 'user_icon'");
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.new_flag, "field 'new_flag'");
    target.new_flag = finder.castView(view, R.id.new_flag, "field 'new_flag'");
    view = finder.findRequiredView(source, R.id.text_container, "field 'text_container'");
    target.text_container = finder.castView(view, R.id.text_container, "field 'text_container'");
    view = finder.findRequiredView(source, R.id.time_line, "field 'time_line'");
    target.time_line = finder.castView(view, R.id.time_line, "field 'time_line'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = finder.castView(view, R.id.time, "field 'time'");
    view = finder.findRequiredView(source, R.id.rl_group, "field 'rl_group'");
    target.rl_group = finder.castView(view, R.id.rl_group, "field 'rl_group'");
    view = finder.findRequiredView(source, R.id.tv_group_name, "field 'tv_group_name'");
    target.tv_group_name = finder.castView(view, R.id.tv_group_name, "field 'tv_group_name'");
  }

  @Override public void unbind(T target) {
    // Nulling every field drops the holder's references to the views, and using the holder again
    // needs another call to bind.
    target.content = null;
    target.user_icon = null;
    target.icon = null;
    target.new_flag = null;
    target.text_container = null;
    target.time_line = null;
    target.name = null;
    target.time = null;
    target.rl_group = null;
    target.tv_group_name = null;
  }
}
