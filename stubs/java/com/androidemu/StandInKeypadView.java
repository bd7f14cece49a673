/*
 * Stand-in for the SNES and Mega Drive cores' views (outside code that can't be
 * had), which hold the on-screen keypad themselves: a touch goes to the keypad,
 * then its key states are handled, as the view's render loop does every frame.
 */
package com.androidemu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import info.selnorex.input.VirtualKeypad;

public class StandInKeypadView extends StandInEmuView {

	private VirtualKeypad mVKeypad;

	public StandInKeypadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mVKeypad = new VirtualKeypad(context);
	}

	public VirtualKeypad getVKeypad() {
		return mVKeypad;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = mVKeypad.onTouchEvent(event);
		mVKeypad.handleKeyStates();
		return handled;
	}

	public void onResume() {
		mVKeypad.reload(null);
		mVKeypad.startDraw();
	}

	public void onPause() {
		mVKeypad.stopDraw();
		mVKeypad.clear(null);
	}

	public void destroy() {
		mVKeypad.stopDraw();
	}
}
