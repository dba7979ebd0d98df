/*
 * Shows a list of text items in a PopupWindow and remembers which item was last picked in each
 * group. Items sit in itemList, with a parallel list of click callbacks. itemStartList holds the
 * first flat position of each group, so a list position maps to a group number and an index inside
 * that group. Tapping a row stores that pair in indexList, closes the popup, and then runs the
 * row's callback and the optional outside listener. The adapter reads the same lists to show the
 * hint icon on each group's selected row and a divider above each later group.
 */
package com.belnetia.teamin.vm;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.df.global.Func1;
import com.df.global.Sys;
import com.belnetia.teamin.R;

import java.util.ArrayList;

public class PopListMenu {
	private ArrayList<String> itemList;
	/**
	 * Holds one callback per item, in itemList order. The click handler and removeIndex touch it
	 * only while its size matches itemList.
	 */
	ArrayList<Func1<Integer>> itemClick = new ArrayList<Func1<Integer>>(); // 点击事件
	private PopupWindow popupWindow;
	private ListView listView;
	private Context context;
	AdapterView.OnItemClickListener mOnLinster = null;

	// 多组分组
	ArrayList<Integer> indexList = new ArrayList<Integer>();
	/**
	 * itemStartList[i] is the first flat position of group i, and group i ends where group i+1
	 * starts, or at the end of itemList for the last group. indexList[i] is the selected index
	 * inside group i and starts at 0.
	 */
	ArrayList<Integer> itemStartList = new ArrayList<Integer>();

	/**
	 * When false, the adapter hides the hint icon on every row whatever the selection.
	 */
	public boolean showDot = true;

	public PopListMenu(Context context) {
		this(context, 1);
	}

	/**
	 * groupItemSize sets the number of groups, each starting with selection 0 and start position
	 * 0. A value below 1 leaves indexList empty, so getSelIndex() and setSelIndex(int) would throw
	 * IndexOutOfBoundsException.
	 */
	public PopListMenu(Context context, int groupItemSize) {
		for (int i = 0; i < groupItemSize; i++) {
			indexList.add(0);
			itemStartList.add(0);
		}
		this.context = context;
		itemList = new ArrayList<String>(5);
		View view = LayoutInflater.from(context).inflate(R.layout.popmenu,
				null);
		listView = (ListView) view.findViewById(R.id.listView);
		listView.setAdapter(new PopAdapter());
		listView.setFocusableInTouchMode(true);
		listView.setFocusable(true);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		listView.setOnItemClickListener(new Sys.OnItemClickListener() {
			@Override
			public void run(AdapterView<?> parent, View view, int position,
					long id) throws Exception {
				if (listView != null) {

					// Grouped mode finds the group whose range [start, end) holds position.
					// Example with starts [0, 2] and three items: position 2 lies in group 1, so
					// group 1's selection becomes 2 - 2 = 0.
					if (itemStartList.size() > 1) { // 分组
						for (int i = 0; i < itemStartList.size(); i++) {
							int startI = itemStartList.get(i);
							int endI;
							if (itemStartList.size() > (i + 1))
								endI = itemStartList.get(i + 1);
							else
								endI = itemList.size();

							if (position >= startI && position < endI) {
								setSelIndex(i, position - startI);
								break;
							}
						}
					} else
						setSelIndex(position);

					dismiss();
					// Callbacks run only while every item has one. They are looked up and called
					// with the flat position, not the group-local index stored above.
					if (itemClick.size() == itemList.size()) {
						Func1<Integer> fn = itemClick.get(position);
						fn.run(position);
					}
					if (mOnLinster != null) {
						mOnLinster.onItemClick(parent, view, position, id);
					}
				}
			}
		});

	}

	public ArrayList<String> getItemList() {
		return itemList;
	}

	/**
	 * Group starts in itemStartList are left as they are, so in a grouped menu later positions may
	 * fall into a different group after a removal.
	 */
	public void removeIndex(int index) {
		if (itemClick.size() == itemList.size()) {
			itemClick.remove(index);
		}
		getItemList().remove(index);
	}

	/**
	 * Empties items and callbacks but keeps the group starts and the selected indexes.
	 */
	public void clear() {
		itemList.clear();
		itemClick.clear();
	}

	public void setWidth(int width) {
		ViewGroup.LayoutParams para = listView.getLayoutParams();
		para.width = Sys.dp2px(width);
		listView.setLayoutParams(para);
	}

	public void setOnItemClickListener(
			AdapterView.OnItemClickListener onItemListener) {

		mOnLinster = onItemListener;
	}

	public int getSize() {
		return itemList.size();
	}

	/**
	 * Appends to the first group. With groups, it also sets group 1's start to the new item count,
	 * so the first group's items must be added before any later group.
	 */
	public void addItems(String[] items) {
		for (String string : items) {
			itemList.add(string);
			itemClick.add(new Func1<Integer>() {
				@Override
				public void run(Integer res) {
				}
			});
		}

		if (itemStartList.size() > 1) {
			itemStartList.set(1, itemList.size()); // 第一组结束
		}
	}

	/**
	 * Example on a three-group menu that already has three items: addItems(["X","Y"], 1) sets
	 * start[1]=3, appends both items, then sets start[2]=5. index must be below the group count.
	 */
	public void addItems(String[] items, int index) {
		itemStartList.set(index, itemList.size());

		for (String string : items) {
			itemList.add(string);
			itemClick.add(new Func1<Integer>() {
				@Override
				public void run(Integer res) {
				}
			});
		}

		if (itemStartList.size() > (index + 1)) {
			itemStartList.set(index + 1, itemList.size()); // 本组结束
		}
	}

	public PopListMenu addItem(String item, Func1<Integer> click) {
		itemList.add(item);
		itemClick.add(click);
		return this;
	}

	public PopListMenu hideDot() {
		showDot = false;
		return this;
	}

	public PopListMenu addItem(String item) {
		return addItem(item, new Func1<Integer>() {
			@Override
			public void run(Integer res) {
			}
		});
	}

	/**
	 * Shows the popup 10 dp right of the anchor's lower-left corner. update() applies the focus
	 * and outside-touch settings to the window already on screen.
	 */
	public void showAsDropDown(View parent) {
		popupWindow.showAsDropDown(parent, Sys.dp2px(10), Sys.dp2px(0));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public int getSelIndex() {
		return indexList.get(0);
	}

	public int getSelIndex(int index) {
		return indexList.get(index);
	}

	public void setSelIndex(int selIndex) {
		indexList.set(0, selIndex);
	}

	public void setSelIndex(int index, int selIndex) {
		indexList.set(index, selIndex);
	}

	private final class PopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.pomenu_item, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.groupItem = (TextView) convertView
						.findViewById(R.id.textView);// 找到资源
				holder.hint = (ImageView) convertView.findViewById(R.id.ib_hint);
				holder.view_item_line = convertView.findViewById(R.id.view_item_line);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.groupItem.setText(itemList.get(position)); // 显示菜单项文字
			// Uses the same range search as the click handler. The divider shows only on a group's
			// first row, and never at position 0.
			if (itemStartList.size() > 1) { // 分组
				for (int i = 0; i < itemStartList.size(); i++) {
					int startI = itemStartList.get(i);
					int endI;
					if (itemStartList.size() > (i + 1))
						endI = itemStartList.get(i + 1);
					else
						endI = itemList.size();

					if (position >= startI && position < endI) {
						
						if ((position > 0) && (position == startI)) //因为是分组，所以第一项不显示line
							holder.view_item_line.setVisibility(View.VISIBLE);
						else
							holder.view_item_line.setVisibility(View.GONE);
						
						// INVISIBLE rather than GONE keeps the icon's space, so unselected rows
						// line up with the selected one.
						if ((position - startI) == getSelIndex(i))
							holder.hint.setVisibility(View.VISIBLE);
						else
							holder.hint.setVisibility(View.INVISIBLE);
						break;
					}
				}
			} else {
				holder.view_item_line.setVisibility(View.GONE);
				if (position == PopListMenu.this.getSelIndex())
					holder.hint.setVisibility(View.VISIBLE);
				else
					holder.hint.setVisibility(View.INVISIBLE); // 设置隐藏
			}
			// Runs after the selection logic, so showDot=false removes the hint, space included,
			// from every row.
			if (showDot == false) {
				holder.hint.setVisibility(View.GONE); // 设置隐藏
			}
			return convertView;
		}

		private final class ViewHolder {
			TextView groupItem;
			ImageView hint;
			View view_item_line;
		}
	}
}
