/*
 * Items live in data. Every mutator changes data and then calls update, which either notifies the
 * ListView adapter or rebuilds the children of a plain ViewGroup in step with data. Both paths
 * build views through itemView, which hands showRule a view to reuse. Clicks go through click and
 * longClick, which check the index and log callback exceptions instead of throwing. getData
 * returns the live list, so changes made through it appear only after update.
 */
package com.df.global;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of T shown in a ListView through its own adapter, or in any other ViewGroup (such as a
 * LinearLayout) as one child view per item. showRule makes or refills the view of an item.
 */
public class ListViewEx<T> {
	public interface IListViewItem<T> {
		/**
		 * Returns the view for item index, filling convertView when it is not null. Returning null
		 * or throwing makes itemView fall back to the old view or an empty one.
		 */
		View run(ListViewEx<T> lvEx, View convertView, int index) throws Exception;
	}

	public interface IListItem {
		void run(int index, View v) throws Exception;
	}

	public interface IListItemBool {
		boolean run(int index, View v) throws Exception;
	}

	public IListViewItem<T> showRule;
	public IListItem onItemClick;
	public IListItemBool onItemLongClick;

	final Context cont;
	final ViewGroup group;
	final ArrayList<T> data = new ArrayList<T>();
	BaseAdapter adapter;

	public ListViewEx(Context ctx, ViewGroup lv, IListViewItem<T> showRule) {
		this.cont = ctx;
		this.group = lv;
		this.showRule = showRule;
		if (lv instanceof ListView) {
			final ListView list = (ListView) lv;
			adapter = new BaseAdapter() {
				@Override
				public int getCount() {
					return data.size();
				}

				@Override
				public Object getItem(int position) {
					return data.get(position);
				}

				@Override
				public long getItemId(int position) {
					// Ids are just positions.
					return position;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					return itemView(convertView, position);
				}
			};
			list.setAdapter(adapter);
			// Positions count the list's header rows; indexes into data do not.
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					click(position - list.getHeaderViewsCount(), view);
				}
			});
			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					return longClick(position - list.getHeaderViewsCount(), view);
				}
			});
		}
	}

	View itemView(View convertView, int index) {
		try {
			View vi = showRule.run(this, convertView, index);
			if (vi != null)
				return vi;
		} catch (Exception e) {
			Sys.logErr(e);
		}
		// getView must hand the list a view, so an empty View is returned when showRule fails and
		// there is nothing to reuse.
		return convertView != null ? convertView : new View(cont);
	}

	void click(int index, View vi) {
		// Rejects negative indexes, such as a tap on a header row (position 0 with one header
		// gives -1), and indexes past the data, such as footer rows.
		if (onItemClick != null && index >= 0 && index < data.size()) {
			try {
				onItemClick.run(index, vi);
			} catch (Exception e) {
				Sys.logErr(e);
			}
		}
	}

	boolean longClick(int index, View vi) {
		if (onItemLongClick != null && index >= 0 && index < data.size()) {
			try {
				// The callback's result tells the list whether the long press was consumed; an
				// exception counts as not consumed.
				return onItemLongClick.run(index, vi);
			} catch (Exception e) {
				Sys.logErr(e);
			}
		}
		return false;
	}

	public void add(List<T> items) {
		data.addAll(items);
		update();
	}

	public T get(int index) {
		return data.get(index);
	}

	public List<T> getData() {
		return data;
	}

	public int size() {
		return data.size();
	}

	public void clear() {
		data.clear();
		update();
	}

	public void del(int index) {
		// Removes by position; an index outside data throws before update runs.
		data.remove(index);
		update();
	}

	/**
	 * Redraws every item from data.
	 */
	public void update() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			return;
		}
		// Other ViewGroups: child i is the view of item i, refilled in place.
		for (int i = 0; i < data.size(); i++) {
			View old = i < group.getChildCount() ? group.getChildAt(i) : null;
			View vi = itemView(old, i);
			// When showRule built a new view instead of refilling old, the new view replaces child
			// i at the same place, so child order keeps matching data.
			if (vi != old) {
				if (old != null)
					group.removeViewAt(i);
				group.addView(vi, i);
			}
			// Listeners are set again on every update so the captured index matches the item's
			// current position after deletions.
			final int index = i;
			vi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					click(index, v);
				}
			});
			vi.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return longClick(index, v);
				}
			});
		}
		// Drops trailing children left from a longer list: 5 children after data shrinks to 3
		// loses the last 2.
		while (group.getChildCount() > data.size())
			group.removeViewAt(group.getChildCount() - 1);
	}
}
