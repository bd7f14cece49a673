/*
 * Stand-in for the NES core's view (outside code that can't be had).
 */
package com.androidemu;

import android.content.Context;
import android.util.AttributeSet;

public class NesEmuView extends StandInEmuView {

	public NesEmuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void updateSurfaceSize() {
	}
}
