/*
 * A directional pad built on the stick control. It reuses the stick's touch tracking and direction
 * calculation. Instead of a moving knob it draws a fixed base plus one arrow picture for each
 * arrow the current direction presses. With the four-way option, only the four straight directions
 * can result.
 */
package info.selnorex.input;

import android.content.Context;
import android.graphics.Point;

import info.selnorex.happybay.engine.GameEngineConfig;

import javax.microedition.khronos.opengles.GL10;

public class VDpadControl extends VStickControl {

	// The arrows (up, left, down, right) that each VKEY direction presses
	private static final int[][] ARROWS = { {}, { 1 }, { 3 }, { 0 }, { 2 }, { 0, 1 }, { 0, 3 }, { 2, 1 }, { 2, 3 } };

	private ControlTexture2D[] mArrowTextures = new ControlTexture2D[4];

	public VDpadControl(Context ctx) {
		super(ctx);
	}

	public void setDpadData(String up, String left, String down, String right, String unselected, String selected) {
		// The unselected and selected pictures become the base, drawn idle and touched
		// respectively.
		setData(unselected, selected, VControlConfig.VKEY_EMPTY);
		String[] arrows = { up, left, down, right };
		for (int i = 0; i < arrows.length; i++) {
			// Index order matches the arrow numbers in ARROWS: 0 up, 1 left, 2 down, 3 right.
			mArrowTextures[i] = new ControlTexture2D(arrows[i], GameEngineConfig.loadBitmap(mContext, arrows[i]));
		}
	}

	public void setPosition(Point center, int drawRadius, int touchRadius) {
		// Draw and rudder radii are the same, because the pad has no separate knob.
		setPosition(center, drawRadius, drawRadius, touchRadius);
	}

	@Override
	protected int getWays() {
		// Any other option value gives eight ways.
		return GameEngineConfig.DPAD_OPTION.equals(GameEngineConfig.DPAD_OPTION_DPAD_FOURWAYS) ? 4 : 8;
	}

	@Override
	public void drawGL(GL10 gl) {
		drawAt(gl, isTouched() ? mSelectedBtnTexture : mUnselectedBtnTexture, mCenter.x, mCenter.y, mDrawRadius);
		// Each pressed arrow is drawn over the base at the same centre and radius.
		for (int arrow : ARROWS[getKeyState()]) {
			drawAt(gl, mArrowTextures[arrow], mCenter.x, mCenter.y, mDrawRadius);
		}
	}

	@Override
	public void clear(GL10 gl) {
		super.clear(gl);
		for (ControlTexture2D texture : mArrowTextures) {
			if (texture != null) {
				texture.clear(gl);
			}
		}
	}
}
