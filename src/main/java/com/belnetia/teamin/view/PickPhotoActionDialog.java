/*
 * Shows a titled list dialog whose items come from a string-array resource and turns the tapped
 * index into one of three listener calls. Index 0 means take a photo, 1 pick from the gallery, and
 * 2 remove.
 */
package com.belnetia.teamin.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import com.belnetia.teamin.R;

/**
 * Dialog listing photo actions. The chosen item is forwarded to the listener passed to the
 * constructor, or, after recreation, to the host activity if it implements the listener.
 */
@SuppressLint("ValidFragment")
public class PickPhotoActionDialog extends DialogFragment implements
		DialogInterface.OnClickListener {

	private static final String TAG = "PickPhotoActionDialog";

	private PickPhotoActionListener mListener;

	/**
	 * Modes passed to the two-argument constructor; the no-argument one uses DEFAULT.
	 */
	private static final int USER_INIT = 1000;
	private static final int DEFAULT = 1001;

	/**
	 * The framework calls this constructor when it recreates the fragment, so the listener starts
	 * as null and onAttach has to supply it.
	 */
	public PickPhotoActionDialog() {
		this(DEFAULT, null);
	}

	/**
	 * Both switch branches assign the same array, so the mode does not change the listed items.
	 */
	public PickPhotoActionDialog(int mode, PickPhotoActionListener listener) {
		mIconMode = mode;
		mListener = listener;
		switch (mode) {
		case USER_INIT:
			mActionArrayId = R.array.values_pick_icon;
			break;
		default:
			mActionArrayId = R.array.values_pick_icon;
			break;
		}
	}

	private int mActionArrayId;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String title = "选择头像";
		builder.setTitle(title)
				.setItems(mActionArrayId,
						PickPhotoActionDialog.this);

		// Create the AlertDialog object and return it
		return builder.create();
	}

	private int mIconMode;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A listener given to the constructor wins; the activity is used only when none was
		// passed.
		if (mListener == null && activity instanceof PickPhotoActionListener) {
			mListener = (PickPhotoActionListener) activity;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Log.d(TAG, "which : " + which);
		// With no listener, a tap does nothing beyond the dialog's own dismissal.
		if (mListener == null) {
			return;
		}
		// The cases follow the order of the array's items; any index above 2 is ignored.
		switch (which) {
		case 0:
			mListener.onTakePhotoChosen();
			break;
		case 1:
			mListener.onPickFromGalleryChosen();
			break;
		case 2:
			mListener.onPhotoRemoveChosen();
			break;
		default:
			break;
		}
	}

	public interface PickPhotoActionListener {
		public void onTakePhotoChosen();

		public void onPickFromGalleryChosen();

		public void onPhotoRemoveChosen();
	}

}
