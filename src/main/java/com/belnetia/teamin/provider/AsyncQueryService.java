/*
 * Wraps AsyncQueryHandler so that startQuery and the delayed insert, update and delete variants
 * record their token in a per-service set before starting. The delayed variants wait on a
 * main-looper Handler first. Every constructed service is kept in a static weak map, and
 * getNextToken draws from one process-wide counter. Together these let cancelAllOperation walk all
 * reachable services, drop their pending delayed starts and cancel each recorded token.
 */
package com.belnetia.teamin.provider;

import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs ContentResolver operations off the UI thread; the on*Complete callbacks come back on the
 * thread that created the service. Each service remembers the tokens it was given, so
 * cancelAllOperation can cancel every pending operation of every live service.
 */
public class AsyncQueryService extends AsyncQueryHandler {

	/**
	 * This counter is shared by all services, so tokens from getNextToken do not repeat across
	 * services; the first one is 1.
	 */
	private static final AtomicInteger sNextToken = new AtomicInteger(0);
	/**
	 * The weak keys let a service be collected once nothing else refers to it. Iterating the map
	 * requires the lock taken in cancelAllOperation.
	 */
	private static final Map<AsyncQueryService, Boolean> sServices = Collections
			.synchronizedMap(new WeakHashMap<AsyncQueryService, Boolean>());

	protected Context mContext;
	private final Handler mDelay = new Handler(Looper.getMainLooper());
	/**
	 * Tokens are added here and never removed, so cancelAllOperation also cancels tokens whose
	 * operation has already completed.
	 */
	private final Set<Integer> mTokens = Collections.synchronizedSet(new HashSet<Integer>());

	public AsyncQueryService(Context context) {
		super(context.getContentResolver());
		mContext = context;
		sServices.put(this, Boolean.TRUE);
	}

	public int getNextToken() {
		return sNextToken.incrementAndGet();
	}

	@Override
	public void startQuery(int token, Object cookie, Uri uri, String[] projection,
			String selection, String[] selectionArgs, String orderBy) {
		mTokens.add(token);
		super.startQuery(token, cookie, uri, projection, selection, selectionArgs, orderBy);
	}

	public void startInsert(final int token, final Object cookie, final Uri uri,
			final ContentValues values, long delayMillis) {
		mTokens.add(token);
		// A zero or negative delay starts at once through the base four-argument startInsert.
		if (delayMillis <= 0) {
			startInsert(token, cookie, uri, values);
			return;
		}
		// The Runnable runs on the main looper after delayMillis. Until then, cancelAllOperation
		// can drop it with removeCallbacksAndMessages.
		mDelay.postDelayed(new Runnable() {
			@Override
			public void run() {
				startInsert(token, cookie, uri, values);
			}
		}, delayMillis);
	}

	public void startUpdate(final int token, final Object cookie, final Uri uri,
			final ContentValues values, final String selection, final String[] selectionArgs,
			long delayMillis) {
		mTokens.add(token);
		if (delayMillis <= 0) {
			startUpdate(token, cookie, uri, values, selection, selectionArgs);
			return;
		}
		mDelay.postDelayed(new Runnable() {
			@Override
			public void run() {
				startUpdate(token, cookie, uri, values, selection, selectionArgs);
			}
		}, delayMillis);
	}

	public void startDelete(final int token, final Object cookie, final Uri uri,
			final String selection, final String[] selectionArgs, long delayMillis) {
		mTokens.add(token);
		if (delayMillis <= 0) {
			startDelete(token, cookie, uri, selection, selectionArgs);
			return;
		}
		mDelay.postDelayed(new Runnable() {
			@Override
			public void run() {
				startDelete(token, cookie, uri, selection, selectionArgs);
			}
		}, delayMillis);
	}

	/**
	 * Cancels the pending operations of every live service, e.g. before the database is switched
	 * at logout. Operations already running finish.
	 */
	public static void cancelAllOperation() {
		AsyncQueryService[] services;
		synchronized (sServices) {
			// The keys are copied while holding the map's lock, and the loop then runs without it.
			services = sServices.keySet().toArray(new AsyncQueryService[0]);
		}
		for (AsyncQueryService s : services) {
			// First drops delayed starts that have not run yet, then cancels the tokens of
			// operations already handed to the base handler.
			s.mDelay.removeCallbacksAndMessages(null);
			Integer[] tokens;
			synchronized (s.mTokens) {
				tokens = s.mTokens.toArray(new Integer[0]);
			}
			for (Integer token : tokens)
				s.cancelOperation(token);
		}
	}
}
