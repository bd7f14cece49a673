/*
 * Stand-in for what the emulator cores' views share (outside code that can't be
 * had): a SurfaceView that draws nothing, hands trackball motion to its listener
 * and keeps its scaling mode.
 */
package com.androidemu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

import info.selnorex.input.OnTrackballListener;

public class StandInEmuView extends SurfaceView {

	private static final int SCALING_MODES = 3;

	private OnTrackballListener mTrackballListener;
	private int mTrackballSensitivity;
	private int mScalingMode;

	public StandInEmuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTrackballListener(OnTrackballListener listener) {
		mTrackballListener = listener;
	}

	public OnTrackballListener getOnTrackballListener() {
		return mTrackballListener;
	}

	public void setTrackballSensitivity(int sensitivity) {
		mTrackballSensitivity = sensitivity;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		if (mTrackballListener != null) {
			return mTrackballListener.onTrackball(event, mTrackballSensitivity);
		}
		return super.onTrackballEvent(event);
	}

	public void setActualSize(int width, int height) {
	}

	public int getScalingMode() {
		return mScalingMode;
	}

	public void setScalingMode(int mode) {
		mScalingMode = mode;
	}

	// moves to the next scaling mode
	public void scale() {
		setScalingMode((mScalingMode + 1) % SCALING_MODES);
	}
}
