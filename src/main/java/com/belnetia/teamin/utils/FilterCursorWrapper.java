package com.belnetia.teamin.utils;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.util.Log;

import java.util.HashSet;

/**
 * Shows only the rows of the wrapped cursor whose chosen columns contain the filter text, ignoring
 * case. The index array maps each filtered position to an underlying row.
 */
public class FilterCursorWrapper extends CursorWrapper {
	
	private static final boolean DEBUG = true;
	private static final String TAG = "FilterCursorWrapper";
	
	private Cursor mCursor;
	private String filter;
	private int[] index;
	private int count = 0;
	private int pos = 0;
	private int[] column;
	private HashSet<String> extraRestriction = new HashSet<String>();
	
	public FilterCursorWrapper(Cursor cursor) {
		super(cursor);
		mCursor = cursor;
		setFilter("", null);
	}
	
	public FilterCursorWrapper(Cursor cursor, String filer, int[] column) {
		super(cursor);
		mCursor = cursor;
		setFilter(filer, column);
	}
	
	/**
	 * Returns false and keeps the previous filter when the wrapped cursor is null or closed. str
	 * must not be null, because it is lower-cased.
	 */
	public boolean setFilter(String str, int[] column) {
		boolean ret = false;
		Log.d(TAG, "setFilter ==== filter : " + str);
		if (mCursor != null && !mCursor.isClosed()) {
			filter = str.toLowerCase();
			this.column = column;
			ret = true;
			refreshCursorData();
		} else {
			Log.d(TAG, "cursor is not exist");
		}
		return ret;
	}
	
	private void refreshCursorData() {
		// An empty filter keeps every row in its original order.
		if (filter != null && filter.length() != 0) {
			handlerFilterAction();
		} else {
			initData();
		}
	}
	
	/**
	 * Identity map: filtered position i is underlying row i.
	 */
	private void initData() {
		count = super.getCount();
		index = new int[count];
		for (int i = 0; i < count;i++) {
			index[i] = i;
		}
	}
	
	
	/**
	 * Each row's text joins the listed columns, each with a leading space, so "ab" and "cd" become
	 * " ab cd". column must be non-null here. index is sized for every row, but only the first
	 * count entries are used.
	 */
	private void handlerFilterAction() {
		Log.d(TAG, "handlerFilterAction");
		count = super.getCount();
		index = new int[count];
		String info = null;
		pos = 0;
		for (int i = 0; i < count;i++) {
			super.moveToPosition(i);
			info = "";
			for (int j : column) {
				info = info + " " + this.getString(j);
			}
			Log.d(TAG, ">>>>> " + info);
			if (info.toLowerCase().contains(filter)) {
				// pos serves as the write cursor during the scan and is reset to 0 afterwards.
				index[pos++] = i;
			}
		}
		count = pos;
		pos = 0;
		moveToFirst();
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
        // Positions outside 0..count-1 return false without moving the wrapped cursor.
        if (position < count && position >= 0 && super.moveToPosition(index[position])) {
            pos = position;
            return true;
        }
        return false;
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
    
    /**
     * hasRestriction tolerates a null set, but addRestriction and removeRestriction would throw on
     * one.
     */
    public void setExtraRestriction(HashSet<String> set) {
    	extraRestriction = set;
    }
    
    public void addRestriction(String str) {
    	extraRestriction.add(str);
    }
    
    public void removeRestriction(String str) {
    	extraRestriction.remove(str);
    }
    
    public boolean hasRestriction(String str) {
    	boolean bool = false;
    	if (extraRestriction != null && !extraRestriction.isEmpty()) {
    		bool = extraRestriction.contains(str);
    	}
    	return bool;
    }
}
