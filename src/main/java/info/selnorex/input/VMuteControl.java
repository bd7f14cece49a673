/*
 * A mute button whose picture follows the global sound flag, not its own touch state.
 */
package info.selnorex.input;

import android.content.Context;

import info.selnorex.happybay.engine.GameEngineConfig;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class VMuteControl extends VControl {

	public VMuteControl(Context ctx) {
		super(ctx);
	}

	// The speaker while the sound plays, the silent picture while muted
	@Override
	public void drawGL(GL10 gl) {
		ControlTexture2D texture = GameEngineConfig.mHasSound ? mUnselectedBtnTexture : mSelectedBtnTexture;
		if (texture != null) {
			// Converts screen pixels to centred GL coordinates. x is shifted by half the screen
			// width, and y is flipped so the quad's lower-left corner is the circle's bottom-left.
			texture.drawAtPoint((GL11) gl, mCenter.x - mRadius - GameEngineConfig.SCREEN_WIDTH / 2,
					-(mCenter.y + mRadius - GameEngineConfig.SCREEN_HEIGHT / 2), 0.0f, mRadius * 2, mRadius * 2);
		}
	}
}
