/*
 * The first pinch switches the view to MATRIX scaling, seeds the matrix from the one its original
 * scale type produced and saves that type. Zooming back to 1x restores the saved type. Both zoom
 * and onTouchEvent read the scale type to tell whether the view is zoomed.
 */
package com.df.global;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that zooms with two fingers (up to 4 times) and pans with one while zoomed. At 1x it
 * is a plain ImageView with its own scale type.
 */
public class TouchImageView extends ImageView {
	final Matrix matrix = new Matrix();
	float scale = 1;
	ScaleType fitType;
	boolean dragging = false;
	float lastX, lastY;
	ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				zoom(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				return true;
			}
		});
	}

	void zoom(float factor, float x, float y) {
		if (getScaleType() != ScaleType.MATRIX) {
			fitType = getScaleType();
			matrix.set(getImageMatrix());
			scale = 1;
			setScaleType(ScaleType.MATRIX);
		}
		// Clamped to 1..4, and postScale applies only the ratio to the previous scale. At scale 2
		// with factor 3 the new scale is 4, so the matrix is scaled by 2.
		float newScale = Math.max(1, Math.min(4, scale * factor));
		matrix.postScale(newScale / scale, newScale / scale, x, y);
		scale = newScale;
		// Back at 1x the saved scale type returns, dropping any pan; the next pinch seeds the
		// matrix again.
		if (scale <= 1)
			setScaleType(fitType);
		else
			setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		scaleDetector.onTouchEvent(ev);
		boolean zoomed = getScaleType() == ScaleType.MATRIX;
		if (ev.getPointerCount() == 1 && ev.getActionMasked() == MotionEvent.ACTION_MOVE
				&& zoomed && !scaleDetector.isInProgress()) {
			// The first move of a drag only records the position, so no jump is applied from an
			// old lastX/lastY.
			if (dragging) {
				matrix.postTranslate(ev.getX() - lastX, ev.getY() - lastY);
				setImageMatrix(matrix);
			}
			dragging = true;
			lastX = ev.getX();
			lastY = ev.getY();
		} else {
			dragging = false;
		}
		// Keeps a parent such as a pager from taking over the drag while zoomed.
		if (zoomed && getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
		super.onTouchEvent(ev);
		// Always consumes the event so the rest of the gesture keeps arriving here.
		return true;
	}
}
