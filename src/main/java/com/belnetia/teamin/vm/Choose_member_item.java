/*
 * Renders member rows in a member list and handles taps that toggle selection or open other
 * screens. newListViewEx creates the list: each row keeps a Choose_member_item in its tag and
 * calls showItem with the full data list, the display flags and the shared dataCollector map. That
 * map is keyed by uid; showItem reads it to draw check states, clicks add or remove entries, and
 * showSelectText rebuilds an "@name" string from it. Taps open the approval list for the approval
 * entry, open member editing for pending members (type 6) unless state_write is set, and otherwise
 * toggle selection, or open member editing when there is no collector.
 */
package com.belnetia.teamin.vm;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.df.global.BmpBuffer;
import com.df.global.Code;
import com.df.global.ListViewEx;
import com.df.global.Sys;
import com.df.global.XMLid;
import com.belnetia.model.MemberListResult;
import com.belnetia.teamin.R;
import com.belnetia.teamin.activity.ApproveListActivityKt;
import com.belnetia.teamin.activity.EditMemberActivity;
import com.belnetia.teamin.view.CheckableLinearLayout;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Choose_member_item {
    @XMLid(R.id.item_container)
    CheckableLinearLayout item_container = null;
    @XMLid(R.id.iv_icon)
    ImageView iv_icon = null;
    @XMLid(R.id.tv_name)
    TextView tv_name = null;
    @XMLid(R.id.tv_owner)
    TextView tv_owner = null;
    @XMLid(R.id.iv_star_flag)
    ImageView iv_star_flag = null;
    @XMLid(R.id.alpha)
    TextView alpha = null;
    @XMLid(R.id.checkboxSelect)
    CheckBox contact_checkbox = null;
    @XMLid(R.id.title_group)
     TextView title_group = null;
    @XMLid(R.id.rl_group)
    RelativeLayout rl_group = null;
    @XMLid(R.id.tv_group_name)
    TextView tv_group_name = null;


    /**
     * Fills one row. The approval entry gets a fixed icon and plain name with every label hidden;
     * members get an avatar or checkbox, a letter header, owner and waiting labels, and a
     * selection state.
     */
    public void showItem(final MemberListResult.Member dat, final int index, final Context act, final View vi, final List<MemberListResult.Member> list, final boolean check, boolean showFirstSpell, boolean showOthers, LinkedHashMap<String, MemberListResult.Member> dataCollector) {
        iv_icon.setVisibility(View.VISIBLE);
        // The approval entry hides the group block, owner label, star and letter header and shows
        // the approval icon.
        if (dat.isApproveServer()) {//审批对象
            rl_group.setVisibility(View.GONE);
            String emailName = dat.getName();
            tv_name.setText(emailName);
            tv_owner.setVisibility(View.INVISIBLE);
            iv_star_flag.setVisibility(View.INVISIBLE);
            alpha.setVisibility(View.GONE);
            tv_name.setTextColor(Color.BLACK);
            iv_icon.setImageResource(R.drawable.icon_shenpi);
        } else {
            String iconPath = dat.photo_path;
            String uid = dat.getUid();
            String tel = dat.getTel();
            int type = dat.type;

            String contact = dat.contact;

            Resources res = act.getResources();
            String waitingText = res.getString(R.string.member_waiting_text);
            String ownerText = res.getString(R.string.team_owner_text);

            // The header letter comes from the first spelling of sortName and is compared with the
            // previous row below.
            String al = Code.getSpellFirst(dat.sortName);
            alpha.setText(al);

            // With showOthers the avatar photo is shown, falling back to team_tx when it cannot be
            // set. Without it the icon is hidden, the checkbox shown, and the group title shown
            // only when listItemTag is non-empty.
            if (showOthers) {
                if (!BmpBuffer.setImg(iconPath, iv_icon, true, true)) {
                    iv_icon.setImageResource(R.drawable.team_tx);
                }
            } else {
                if(Sys.isEmpty(dat.listItemTag)){
                    title_group.setVisibility(View.GONE);
                }else{
                    title_group.setVisibility(View.VISIBLE);
                    title_group.setText(dat.listItemTag);
                }

                iv_icon.setVisibility(View.GONE);
                contact_checkbox.setVisibility(View.VISIBLE);

            }
            // Letter header: at index 0 it is hidden for the owner (roleDesc "2") and shown
            // otherwise, and at index 1 it is always shown. From index 2 it is shown only when the
            // letter differs from the previous row's; e.g. if rows 4 and 5 get the same letter,
            // row 5 hides it.
            if (showFirstSpell) {
                if (index == 0 && dat.roleDesc.equals("2")) {
                    alpha.setVisibility(View.GONE);
                } else {
                    alpha.setVisibility(View.VISIBLE);
                }
                if (index == 1) {
                    alpha.setVisibility(View.VISIBLE);
                }
                if (index > 1) {
                    String al2 = Code.getSpellFirst(list.get(index - 1).sortName);
                    if (al.equals(al2)) {
                        alpha.setVisibility(View.GONE);
                    } else {
                        alpha.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                alpha.setVisibility(View.GONE);
            }

            // Shows getAllName and resets the colour to black, because the waiting state below may
            // have greyed out a recycled row.
            tv_name.setText(dat.getAllName());
            tv_name.setTextColor(res.getColor(R.color.black));
            //显示负责人标签
            if ("2".equals(dat.getRoleDesc())) {
                // Role description "2" marks the team owner, who gets the star and owner label;
                // everyone else has both removed.
                iv_star_flag.setVisibility(View.VISIBLE);
                tv_owner.setVisibility(View.VISIBLE);
                tv_owner.setText(ownerText);
                tv_owner.setTextColor(res.getColor(R.color.team_owner_flag));
            } else {
                iv_star_flag.setVisibility(View.GONE);
                tv_owner.setVisibility(View.GONE);
            }
            // 成员状态
            if (type == 6) {
                // Pending members (type 6) show the waiting text in the owner label instead, with
                // name and label in the waiting colour. This runs after the owner block, so it
                // wins for a pending owner.
                tv_owner.setVisibility(View.VISIBLE);
                tv_owner.setText(waitingText);
                tv_name.setTextColor(res.getColor(R.color.waiting_member_name));
                tv_owner.setTextColor(res.getColor(R.color.waiting_member_name));
            }

            // In check mode with a collector, the look follows whether the member's uid is in the
            // map. Without a collector, a listener on the container sets the background each time
            // its checked state changes.
            if (check) {
                if (dataCollector != null) {
                    if (dataCollector.containsKey(dat.getUid())) {
                        item_container.setBackgroundColor(act.getResources().getColor(R.color.member_selected));
                        contact_checkbox.setSelected(true);
                        contact_checkbox.setChecked(true);
                        contact_checkbox.setBackgroundResource(R.drawable.icon_doto_hover);
                    } else {
                        item_container.setBackgroundColor(act.getResources().getColor(R.color.white));
                        contact_checkbox.setSelected(false);
                        contact_checkbox.setChecked(false);
                        contact_checkbox.setBackgroundResource(R.drawable.icon_unchecked);
                    }
                } else {
                    item_container.setOnCheckedChangeListener(new CheckableLinearLayout.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CheckableLinearLayout layout, boolean isChecked) {
                            if (isChecked) {
                                layout.setBackgroundColor(act.getResources().getColor(R.color.member_selected));
                            } else {
                                layout.setBackgroundColor(act.getResources().getColor(R.color.white));
                            }
                        }
                    });
                }
            }
        }
    }

    public static void showSelectText(LinkedHashMap<String, MemberListResult.Member> dataCollector, TextView text) {
        if (dataCollector != null && text != null) {
            String show_text = "";
            for (Map.Entry<String, MemberListResult.Member> e : dataCollector.entrySet()) {
                if (e.getValue().getName() != null && e.getValue().getName().length() > 0) {
                    show_text += "@" + e.getValue().getName();
                }
            }
            text.setText(show_text);
        }
    }

    /**
     * Creates the member list. check, showFirst and showOthers control row display, and
     * dataCollector holds the shared selection. state_write blocks opening pending members, and
     * mutiSelect decides whether a tap adds to the selection or replaces it.
     */
    public static ListViewEx<MemberListResult.Member> newListViewEx(final TextView text, final Context act,
                                                                    final ListView lv, final boolean check,
                                                                    final boolean showFirst, final boolean showOthers,
                                                                    final LinkedHashMap<String, MemberListResult.Member> dataCollector, final boolean state_write, final boolean mutiSelect) {
        final ListViewEx<MemberListResult.Member> lve = new ListViewEx<MemberListResult.Member>(act, lv,
                new ListViewEx.IListViewItem<MemberListResult.Member>() {
                    @Override
                    public View run(ListViewEx<MemberListResult.Member> lve, View vi, int index) throws Exception {
                        // Every row uses the same layout, so any recycled view is reused and only
                        // a null view gets a new holder.
                        if (vi == null) {
                            vi = Sys.createView(act, R.layout.choose_member_item);
                            Choose_member_item cm = new Choose_member_item(vi);
                            vi.setTag(cm);
                        }
                        // Binding errors are logged and the view is still returned, so one bad row
                        // does not break the list.
                        try {
                            Choose_member_item ci = (Choose_member_item) vi.getTag();
                            ci.showItem(lve.get(index), index, act, vi, lve.getData(), check, showFirst, showOthers, dataCollector);
                        } catch (Throwable e) {
                            Sys.logErr(e);
                        }
                        return vi;
                    }
                }
        );

        // 左单击 跳转
        lve.onItemClick = new ListViewEx.IListItem() {
            // The approval entry opens the approval list screen; every other row is a member.
            @Override
            public void run(int index, View vi) throws Exception {
                Choose_member_item tag = (Choose_member_item) vi.getTag();
                final MemberListResult.Member dat = lve.get(index);
                if (dat.isApproveServer()) {
                    act.startActivity(ApproveListActivityKt._ApproveListActivity(act));
                } else {
                    //设置等待加入团队的成员不可操作
                    if (dat.type == 6) {
                        // Pending members open EditMemberActivity with their uid and type 1000
                        // only when state_write is false; otherwise the tap does nothing.
                        if (!state_write) {
                            String uid = dat.getUid();
                            Intent intent = new Intent();
                            intent.setClass(act, EditMemberActivity.class);
                            intent.putExtra("uid", uid);
                            intent.putExtra("type", 1000);
                            act.startActivity(intent);
                        }
                    } else {
                        // Single-select clears the map before the toggle, so tapping the selected
                        // member keeps it selected: {A} is cleared to {}, A is missing, and A is
                        // put back. In multi-select the same tap removes A.
                        if (dataCollector != null) {
                            if (!mutiSelect){
                                dataCollector.clear();
                            }
                            if (dataCollector.containsKey(dat.getUid())) {
                                dataCollector.remove(dat.getUid());
                            } else {
                                dataCollector.put(dat.getUid(), dat);
                            }
                            //更新输入框的文本信息
                            showSelectText(dataCollector, text);
                            // The "@name" text is refreshed first, then update redraws the rows so
                            // their check state matches the map.
                            lve.update();
                        } else {
                            // Without a collector, a tap opens member editing with the uid and
                            // type 1000.
                            String uid = dat.getUid();
                            Intent intent = new Intent();
                            intent.setClass(act, EditMemberActivity.class);
                            intent.putExtra("uid", uid);
                            intent.putExtra("type", 1000);
                            act.startActivity(intent);
                        }
                    }
                }
            }
        };

        // 长按 不处理
        lve.onItemLongClick = new ListViewEx.IListItemBool() {
            // Returning false leaves the long press unconsumed.
            @Override
            public boolean run(int index, View vi) throws Exception {
                Choose_member_item tag = (Choose_member_item) vi.getTag();
                final MemberListResult.Member dat = lve.get(index);
                return false;
            }
        };

        return lve;
    }

    public Choose_member_item(View vi) {
        Sys.initView(this, vi);
    }
}
