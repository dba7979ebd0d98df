package com.belnetia.teamin.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.util.Log;

import com.belnetia.teamin.bean.MainListContentCache;

/**
 * Presents the wrapped cursor's rows ordered by a time looked up in MainListContentCache for the
 * team id in column. The index array maps sorted positions to underlying rows.
 */
public class SortCursorWrapper extends CursorWrapper {
	
	private static final boolean DEBUG = false;
	private static final String TAG = "FilterCursorWrapper";
	
	private Cursor mCursor;
	private int[] index;
	private int count = 0;
	private int pos = 0;
	private int column;
	private Context mContext;
	
	public SortCursorWrapper(Cursor cursor, Context ctx, int column) {
		super(cursor);
		mCursor = cursor;
		mContext = ctx;
		this.column = column;
		refreshCursorData();
	}
	
	public void refreshCursorData() {
		Log.d(TAG, ">>> refreshCursorData");
		handlerSortAction();
	}
	
	private void initData() {
		count = super.getCount();
		index = new int[count];
		for (int i = 0; i < count;i++) {
			index[i] = i;
		}
	}
	
	
	/**
	 * Insertion sort: row i goes into the already ordered first i entries. pos is reset to 0
	 * afterwards.
	 */
	private void handlerSortAction() {
		count = super.getCount();
		index = new int[count];
		for (int i = 0; i < count;i++) {
			super.moveToPosition(i);
			insertItem(i);
		}
		pos = 0;
		moveToFirst();
	}
	
	// Binary insertion of row cursorPos into the already sorted index[0..cursorPos-1]
	private void insert(int cursorPos, long time) {
		// moveToPosition(mid) goes through index, so each probe reads the row at sorted slot mid.
		// Because this moves the wrapped cursor, the caller must read its own row's values first.
		int low = 0, high = cursorPos - 1, mid = (low + high) / 2;
		long temp;
		while (low <= high) {
			mid = (low + high) / 2;
			moveToPosition(mid);
			temp = rowTime();
			Log.d(TAG, ">>>>> temp >>> " + temp);
			// The new row lands before every existing row whose time is less than or equal to its
			// own, giving newest first. For existing times [30, 20, 10], a new 20 goes to slot 1,
			// ahead of the old 20.
			if (compare(temp, time)) {
				high = mid - 1;
			} else {
				low = mid + 1;
			}
		}
		// Shifts the entries from slot low onwards right by one. cursorPos is always below count,
		// so the array has room.
		for (int j = cursorPos;j > low;j--) {
			index[j] = index[j - 1];
		}
		Log.d(TAG, "target position : " + low + " org position : " + cursorPos);
		index[low] = cursorPos;
	}
	
	private boolean compare(long src, long trg) {
		return src <= trg;
	}
	
	private void insertItem(int pos) {
		// Reads the current row's time before insert moves the cursor.
		long time = rowTime();
		Log.d(TAG, "insertItem : " + time);
		insert(pos, time);
	}

	// The current row's time: its team's cached time, or, when the cache holds none (0), column 3
	// times 1000: 1400000000 becomes 1400000000000.
	private long rowTime() {
		long time = MainListContentCache.getInstence(mContext).getTime(this.getString(column));
		if (time == 0)
			time = this.getLong(3) * 1000;
		return time;
	}
	
	/**
     * Move the cursor relative to its current position.
     *
     * @see #moveToPosition
     */
    @Override
	public boolean move(int offset)
    {
        return moveToPosition(pos + offset);
    }

    /**
     * Move the cursor to the next row.
     *
     * <p>This method will return false if the cursor is already past the
     * last entry in the result set.
     *
     * @return whether the move succeeded.
     */
    @Override
	public boolean moveToNext() {
        return moveToPosition(pos + 1);
    }

    /**
     * Move the cursor to the previous row.
     *
     * <p>This method will return false if the cursor is already before the
     * first entry in the result set.
     */
    @Override
	public boolean moveToPrevious() {
        return moveToPosition(pos - 1);
    }

    /**
     * Move the cursor to the first row.
     *
     * <p>This method will return false if the cursor is empty.
     *
     * @return whether the move succeeded.
     */
    @Override
	public boolean moveToFirst()
    {
        return moveToPosition(0);
    }

    /**
     * Move the cursor to the last row.
     *
     * <p>This method will return false if the cursor is empty.
     *
     * @return whether the move succeeded.
     */
    @Override
	public boolean moveToLast()
    {
        return moveToPosition(count - 1);
    }
    
    @Override
	public boolean moveToPosition(int position) {
        if (position >= count) {
            pos = count;
            return false;
        }
        if (position < 0) {
            pos = -1;
            return false;
        }
        pos = position;
        return super.moveToPosition(index[position]);
    }
    
    /**
     * Returns the numbers of rows in the cursor.
     *
     * @return the number of rows in the cursor.
     */
    @Override
    public int getCount() {
        return count;
    }

    /**
     * Returns the current position of the cursor in the row set.
     *
     * @return the current cursor position.
     */
    @Override
    public int getPosition() {
        return pos;
    }
}
