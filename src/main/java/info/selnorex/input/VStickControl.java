/*
 * A virtual stick. Each touch event records the finger position before VControl handles it.
 * getKeyState turns the angle from the centre to that position into one of eight VKEY directions,
 * or fewer if a subclass lowers getWays. drawGL draws the knob pulled toward the finger but
 * clamped to the draw radius.
 */
package info.selnorex.input;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;

import info.selnorex.happybay.engine.GameEngineConfig;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class VStickControl extends VControl {

	// Directions counter-clockwise from the right, 45 degrees apart
	private static final int[] DIRECTIONS = { VControlConfig.VKEY_RIGHT, VControlConfig.VKEY_UP_RIGHT,
			VControlConfig.VKEY_UP, VControlConfig.VKEY_UP_LEFT, VControlConfig.VKEY_LEFT,
			VControlConfig.VKEY_DOWN_LEFT, VControlConfig.VKEY_DOWN, VControlConfig.VKEY_DOWN_RIGHT };

	protected int mDrawRadius;
	protected int mRudderRadius;
	protected int mTouchX;
	protected int mTouchY;

	public VStickControl(Context ctx) {
		super(ctx);
	}

	public void setStickData(String base, String knob) {
		setData(base, knob, VControlConfig.VKEY_EMPTY);
	}

	public void setPosition(Point center, int drawRadius, int rudderRadius, int touchRadius) {
		setTouchCircle(center, touchRadius);
		mDrawRadius = drawRadius;
		mRudderRadius = rudderRadius;
	}

	@Override
	public boolean onTouchEvent(int action, int x, int y, int id, final MotionEvent event) {
		mTouchX = x;
		mTouchY = y;
		return super.onTouchEvent(action, x, y, id, event);
	}

	protected int getWays() {
		return 8;
	}

	// The direction from the centre to the finger; screen y grows downwards
	@Override
	public int getKeyState() {
		if (!isTouched()) {
			return VControlConfig.VKEY_EMPTY;
		}
		int ways = getWays();
		// Example with 8 ways: a finger 10 px right of and 10 px above the centre gives atan2(10,
		// 10) = π/4, which rounds to sector 1.
		long sector = Math.round(Math.atan2(mCenter.y - mTouchY, mTouchX - mCenter.x) * ways / (2 * Math.PI));
		// The mask wraps negative sectors and needs ways to be a power of two. For example, sector
		// -1 & 7 = 7 gives DOWN_RIGHT. With 4 ways, sector k maps to index 2k.
		return DIRECTIONS[(int) (sector & (ways - 1)) * 8 / ways];
	}

	@Override
	public void drawGL(GL10 gl) {
		drawAt(gl, mUnselectedBtnTexture, mCenter.x, mCenter.y, mDrawRadius);
		int x = mCenter.x;
		int y = mCenter.y;
		if (isTouched()) {
			// the knob follows the finger within the draw radius
			int len = MathUtils.getLength(mCenter.x, mCenter.y, mTouchX, mTouchY);
			// Example: a finger 200 px away with draw radius 100 gives scale 0.5, putting the knob
			// 100 px out on the same line.
			float scale = len > mDrawRadius ? (float) mDrawRadius / len : 1.0f;
			x += (int) ((mTouchX - mCenter.x) * scale);
			y += (int) ((mTouchY - mCenter.y) * scale);
		}
		drawAt(gl, mSelectedBtnTexture, x, y, mRudderRadius);
	}

	protected void drawAt(GL10 gl, ControlTexture2D texture, int x, int y, int radius) {
		if (texture != null) {
			// Same screen-to-GL conversion as the mute button: centred x, flipped y.
			texture.drawAtPoint((GL11) gl, x - radius - GameEngineConfig.SCREEN_WIDTH / 2,
					-(y + radius - GameEngineConfig.SCREEN_HEIGHT / 2), 0.0f, radius * 2, radius * 2);
		}
	}
}
