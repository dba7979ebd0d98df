/*
 * Binds member rows into list items: the name, or the phone number when the name is empty, a star
 * and an owner label on the row whose uid equals the current user's peopleOwer, and a decoded
 * photo or the layout's default icon. newView inflates the item once and stores its child views in
 * a ViewHolder tag, and bindView reads that tag back, so bindView needs a view made by newView.
 * The adapter also listens to every item container's checked state and sets its background colour
 * from it.
 */
package com.belnetia.teamin.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnetia.model.Var;
import com.belnetia.teamin.R;
import com.belnetia.teamin.utils.AppUtils;
import com.belnetia.teamin.view.CheckableLinearLayout;

public class MemberCursorAdapter extends CursorAdapter implements CheckableLinearLayout.OnCheckedChangeListener {

	/**
	 * The INDEX_ constants below are positions in this array, so any cursor given to the adapter
	 * must be queried with exactly this column order.
	 */
	public static final String[] PROJECTION = { "_id", "name", "uid",
			"photo_path", "tel" };
	public static final int INDEX_ID = 0;
	public static final int INDEX_NAME = 1;
	public static final int INDEX_UID = 2;
	public static final int INDEX_PHOTO_PATH = 3;
	public static final int INDEX_TEL = 4;

	private Context mContext;
	private final LayoutInflater mInflater;


	public MemberCursorAdapter(Context context, Cursor c) {
		// The third argument asks CursorAdapter to requery automatically when the cursor's content
		// changes.
		super(context, c,true);
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		String iconPath = cursor.getString(INDEX_PHOTO_PATH);
		String name = cursor.getString(INDEX_NAME);
		String uid = cursor.getString(INDEX_UID);
		String tel = cursor.getString(INDEX_TEL);
		// An empty name falls back to tel, so a row with name "" and tel "123" shows "123".
		if (name != null && name.length() > 0) {
			holder.name.setText(name);
		} else {
			holder.name.setText(tel);
		}

		String currUid = Var.getUser().peopleOwer;
		// Both flags are set on every bind because views are recycled, and a row shown earlier as
		// the owner must be hidden again.
		if (currUid.equals(uid)) {
			holder.starFlag.setVisibility(View.VISIBLE);
			holder.textFlag.setVisibility(View.VISIBLE);
		} else {
			holder.starFlag.setVisibility(View.GONE);
			holder.textFlag.setVisibility(View.GONE);
		}
		
		// The photo is decoded again on each bind, and a null result restores the default icon
		// captured in newView.
		Bitmap bm = AppUtils.decodeFile(iconPath);
		if (bm != null) {
			holder.icon.setImageBitmap(bm);
		} else {
			holder.icon.setImageDrawable(holder.defaultIcon);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.choose_member_item, null);
		ViewHolder holder = new ViewHolder();
		holder.icon = (ImageView) view.findViewById(R.id.iv_icon);
		// This is captured right after inflation, before any bitmap is set, so it is the layout's
		// own drawable and can be put back on recycled rows that have no photo.
		holder.defaultIcon = holder.icon.getDrawable();
		holder.name = (TextView) view.findViewById(R.id.tv_name);
		holder.starFlag = (ImageView) view.findViewById(R.id.iv_star_flag);
		holder.textFlag = (TextView) view.findViewById(R.id.tv_owner);
		holder.container = (CheckableLinearLayout) view.findViewById(R.id.item_container);
		view.findViewById(R.id.alpha).setVisibility(View.GONE);
		// One adapter instance listens to every row's container.
		holder.container.setOnCheckedChangeListener(this);
		view.setTag(holder);
		return view;
	}

	private static class ViewHolder {
		public ImageView icon;
		public Drawable defaultIcon;
		public TextView name;
		public ImageView starFlag;
		public TextView textFlag;
		public CheckableLinearLayout container;
	}

	@Override
	public void onCheckedChanged(CheckableLinearLayout layout,
			boolean checked) {
		// Checked rows get the member_selected colour and unchecked rows go back to white.
		if (checked) {
			layout.setBackgroundColor(mContext.getResources().getColor(R.color.member_selected));
		} else {
			layout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		}
	}

}
