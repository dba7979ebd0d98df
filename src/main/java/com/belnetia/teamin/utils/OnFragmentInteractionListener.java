/*
 * Callback a fragment uses to pass a Cursor to whoever implements it.
 */
package com.belnetia.teamin.utils;

import android.database.Cursor;

public interface OnFragmentInteractionListener {
    public void onFragmentInteraction(Cursor cursor);
}
