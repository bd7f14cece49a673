package info.selnorex.input;

import android.view.MotionEvent;

public interface OnTrackballListener {

	public boolean onTrackball(MotionEvent evt, int trackBallSpeed);
}
