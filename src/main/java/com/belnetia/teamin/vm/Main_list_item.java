package com.belnetia.teamin.vm;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.df.apis.ti_approve_flow_view;
import com.df.global.ListViewEx;
import com.df.global.Sys;
import com.belnetia.model.ChatGroup;
import com.belnetia.model.Var;
import com.belnetia.teamin.R;
import com.belnetia.teamin.activity.ApproveListActivityKt;
import com.belnetia.teamin.activity.CommunicationActivity;
import com.belnetia.teamin.bean.MemberDataCache;
import com.belnetia.teamin.utils.AppUtils;

import java.util.List;

/**
 * Holder for one conversation row in the main list. ButterKnife binds its fields in the
 * constructor.
 */
public class Main_list_item {
	@Bind(R.id.content)
	TextView content;
	@Bind(R.id.user_icon)
	RelativeLayout user_icon = null;
	@Bind(R.id.icon)
	ImageView icon = null;
	@Bind(R.id.new_flag)
	ImageView new_flag = null;
	@Bind(R.id.text_container)
	LinearLayout text_container = null;
	@Bind(R.id.time_line)
	RelativeLayout time_line = null;
	@Bind(R.id.name)
	TextView name = null;
	@Bind(R.id.time)
	TextView time = null;
	@Bind(R.id.rl_group)
	RelativeLayout rl_group;
	@Bind(R.id.tv_group_name)
	TextView tv_group_name;

	public void showItem(ChatGroup dat, int index, Context act) {
		long t = dat.smt * 1000L;
		// A positive lmsgst replaces smt. Both are seconds and become milliseconds through long
		// arithmetic.
		if (dat.lmsgst != null)
			if (dat.lmsgst > 0)
				t = dat.lmsgst * 1000L;
		String TextTime = "";
		// A zero time leaves the label empty instead of formatting the epoch.
		if (t > 0) {
			TextTime = AppUtils.parseDate2(AppUtils.LongTimeConvertData(t),
					"yyyy-MM-dd HH:mm:ss");
		}
		time.setText(TextTime);
		String cont = dat.lmsg;
		content.setText(cont == null ? "" : cont);
		// Only unread == 1 shows the flag. INVISIBLE keeps the flag's layout space.
		if (dat.unread == 1) {
			new_flag.setVisibility(View.VISIBLE);
		} else {
			new_flag.setVisibility(View.INVISIBLE);

		}
		// For group chats the plain icon is hidden and the coloured group badge is shown instead.
		if (dat.type == 2) {
			name.setText(dat.name);
			icon.setImageResource(R.drawable.tx_group);
			this.icon.setVisibility(View.INVISIBLE);
			setGroupName(rl_group, tv_group_name, dat.name,
					dat.zid);
		} else if (dat.type == 1) {
			rl_group.setVisibility(View.GONE);
			icon.setVisibility(View.VISIBLE);
			// The display name falls back to dat.name when the lookup gives null or an empty
			// string.
			String partner = getName(act, dat.own, dat.who);
			name.setText((partner == null || partner.length() == 0) ? dat.name
					: partner);
			Bitmap bm = getIcon(act, dat.own, dat.who);
			if (bm != null)
				icon.setImageBitmap(bm);
			else
				icon.setImageResource(R.drawable.tx_user);
		} else if (dat.type==4) {
			rl_group.setVisibility(View.GONE);
			icon.setVisibility(View.VISIBLE);
			name.setText(dat.name);
			icon.setImageResource(R.drawable.icon_shenpi);
		} else {
			icon.setVisibility(View.INVISIBLE);
			setGroupName(rl_group, tv_group_name, dat.name,
					dat.zid);
		}

	}

	/**
	 * zid must not be null. An empty zid makes the badge visible but leaves its background and
	 * text unchanged. A non-empty zid also needs a non-null name.
	 */
	public static void setGroupName(View rl_group, TextView tv_group_name, String name, String zid) {
		rl_group.setVisibility(View.VISIBLE);
		if (zid.length()!=0) {
			// background colour is picked from the last character of the group id
			String last_gid = zid.substring(zid.length() - 1,
					zid.length());
			// For example, a zid ending in "7" gets colour c. Any other last character, such as
			// "4", "5" or "e", gets colour e.
			switch (last_gid) {
			case "0":
			case "a":
			case "9":
				rl_group.setBackgroundResource(R.drawable.bg_gruop_color_a);
				break;
			case "1":
			case "b":
			case "8":
				rl_group.setBackgroundResource(R.drawable.bg_gruop_color_b);
				break;
			case "2":
			case "c":
			case "7":
				rl_group.setBackgroundResource(R.drawable.bg_gruop_color_c);
				break;
			case "d":
			case "3":
			case "6":
				rl_group.setBackgroundResource(R.drawable.bg_gruop_color_d);
				break;
			default:
				rl_group.setBackgroundResource(R.drawable.bg_gruop_color_e);
				break;
			}
				String group_name = name;
				if (name.length() > 0) {
					// Names shorter than the three-character prefix are shown whole.
					if (name.length()< "主题：".length()){
						tv_group_name.setText(name);
					}else {
						// The full-width and ASCII colon forms of the prefix are both stripped,
						// and at most two characters are kept, e.g. "主题：周会" gives "周会". Other
						// names here have at least three characters, so substring(0, 2) cannot
						// fail.
						if (group_name.substring(0, 3).equals("主题：")||group_name.substring(0, 3).equals("主题:")){
							String no_tilte_name = name.replace("主题：","").replace("主题:","");
							if(no_tilte_name.length()> "某某".length()){
							}
							tv_group_name.setText(no_tilte_name.substring(0, Math.min(2, no_tilte_name.length())));
						}else {
							tv_group_name.setText(group_name.substring(0, 2));
						}
					}
				}
		}
	}

	public static ListViewEx<ChatGroup> newListViewEx(final Context act,
			ListView lv) {
		final ListViewEx<ChatGroup> lve = new ListViewEx<>(act, lv,
				new ListViewEx.IListViewItem<ChatGroup>() {
					@Override
					public View run(ListViewEx<ChatGroup> lve, View vi, int i)
							throws Exception {
						if (vi == null) {
							// vi is null here, so the constructor inflates the layout. setTag
							// stores the holder on the view and returns that view.
							vi = new Main_list_item(act, vi).setTag();
						}
						try {
							Main_list_item m = (Main_list_item) vi.getTag();
							ChatGroup dat = lve.get(i);
							m.showItem(dat, i, act);
						} catch (Throwable e) {
							Sys.logErr(e);
						}
						return vi;
					}
				});
		lve.onItemClick = new ListViewEx.IListItem() {

			@Override
			public void run(int i, View vi) throws Exception {
				Main_list_item tag = (Main_list_item) vi.getTag();
				ChatGroup dat = lve.get(i);
				// For the approval group, unread is cleared locally and the list refreshed before
				// the approval list opens. Other groups open CommunicationActivity with the
				// "group_id" extra.
				if (dat.zid != null && dat.zid.equals(ti_approve_flow_view.Companion.getApproveGroup())) {
					dat.unread = 0;
					lve.update();
					Intent intent = ApproveListActivityKt._ApproveListActivity(act);
					act.startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(act, CommunicationActivity.class);
					intent.putExtra("group_id", dat.zid);
					act.startActivity(intent);
				}
			}
		};

		lve.onItemLongClick = new ListViewEx.IListItemBool() {

			@Override
			public boolean run(int i, View vi) throws Exception {
				Main_list_item tag = (Main_list_item) vi.getTag();
				ChatGroup group = lve.get(i);
				return false;
			}

		};

		return lve;

	}

	/**
	 * Picks the other party: when the current user owns the chat, that is the first entry of who,
	 * which must then be non-empty. Otherwise it is the owner. Returns "" when the member is not
	 * cached.
	 */
	String getName(Context context, String account, List<String> who) {
		String mine = Var.getUser().uid;
		if (mine.equals(account)) {
			MemberDataCache.MemberItem m = MemberDataCache.getInstence(
					context).getMemberById(who.get(0));
			if (m != null)
				return m.getName();
			else
				return "";
		} else {
			MemberDataCache.MemberItem m = MemberDataCache.getInstence(
					context).getMemberById(account);
			if (m != null)
				return m.getName();
			else
				return "";
		}
	}

	/**
	 * Uses the same party selection as getName. It returns null when the member is not cached, and
	 * the caller then shows the default user icon.
	 */
	private Bitmap getIcon(Context context, String account, List<String> who) {
		String mine = Var.getUser().uid;
		if (mine.equals(account)) {
			MemberDataCache.MemberItem m = MemberDataCache.getInstence(
					context).getMemberById(who.get(0));
			if (m != null)
				return AppUtils.decodeFile(m.getPhotoPath());
			else
				return null;
		} else {
			MemberDataCache.MemberItem m = MemberDataCache.getInstence(
					context).getMemberById(account);
			if (m != null)
				return AppUtils.decodeFile(m.getPhotoPath());
			else
				return null;
		}
	}

	View viewAnswer_view = null;

	Context mCont = null;

	/**
	 * Reuses the given view or inflates a new one. The bind call must come after this assignment
	 * because it binds against getView().
	 */
	public Main_list_item(Context cont, View vi) {
		if (vi == null)
			viewAnswer_view = (View) Sys.createView(cont,
					R.layout.main_list_item);
		else
			viewAnswer_view = (View) vi;
		mCont = cont;

		ButterKnife.bind(this, getView());
	}

	public View getView() {
		return viewAnswer_view;
	}

	public View setTag() {
		getView().setTag(this);
		return getView();
	}

}
