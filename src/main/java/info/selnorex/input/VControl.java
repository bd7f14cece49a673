/*
 * Models one on-screen button: a touch area, pressed and unpressed textures, and the key code it
 * reports. hit tests a point against a circle or, when mExpandBtnTouchBound is set, a taller band;
 * the owner then stores the touching pointer id, which makes drawGL pick the pressed texture.
 * isTouchReleased and onTouchEvent reset that id on a matching up or cancel, and getKeyState
 * reports the key, once per press in one-shot mode.
 */
package info.selnorex.input;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.MotionEvent;

import info.selnorex.happybay.engine.GameEngineConfig;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class VControl
{
	protected Point mCenter;
	protected int mRadius;
	protected int mKey;
	protected int mIndex;
	public boolean mTouchOutofBound = false;
	public boolean mExpandBtnTouchBound = false;
	/**
	 * -1 means untouched; drawGL tests != -1 while isTouched tests >= 0.
	 */
	protected int mPointerId = -1;
	protected Context mContext;
	protected ControlTexture2D mUnselectedBtnTexture;
	protected ControlTexture2D mSelectedBtnTexture;
	private boolean mVisible = true;
	int mDrawWidth = 0;
	int mDrawHeight = 0;
	private boolean mEnable = true;
	private boolean mOnlyTriggerOnce = false;
	/**
	 * Set by the first getKeyState in one-shot mode and cleared only by release.
	 */
	private boolean mTriggered = false;

	public VControl(Context ctx)
	{
		mContext = ctx;
	}

	public void setOnlyTriggerOnce(boolean once)
	{
		mOnlyTriggerOnce = once;
	}

	public void setData(String unselected, String selected, int keyCode)
	{
		// Both bitmaps load on every call, so calling again swaps the textures.
		Bitmap tmp = GameEngineConfig.loadBitmap(mContext, unselected);
		mUnselectedBtnTexture = new ControlTexture2D(unselected, tmp);

		tmp = GameEngineConfig.loadBitmap(mContext, selected);
		mSelectedBtnTexture = new ControlTexture2D(selected, tmp);

		setKey(keyCode);
	}

	public void setEnable(boolean enable)
	{
		mEnable = enable;
	}

	public boolean isEnable()
	{
		return mEnable;
	}

	public void setKey(int key)
	{
		mKey = key;
	}

	/**
	 * Never looks at mPointerId; in one-shot mode the first call after release returns mKey and
	 * later calls return 0 until the next release.
	 */
	public int getKeyState()
	{
		if (!mOnlyTriggerOnce)
			return mKey;
		else
		{
			if (!mTriggered)
			{
				mTriggered = true;
				return mKey;
			}
			else
				return 0;
		}
	}

	public void setVisibility(boolean visible)
	{
		mVisible = visible;
	}

	public boolean isVisible()
	{
		return mVisible;
	}

	public void setDrawWidth(int width, int height)
	{
		mDrawWidth = width;
		mDrawHeight = height;
	}

	public void clear(GL10 gl)
	{
		// Textures become null, so drawGL draws nothing until setData runs again.
		if (mUnselectedBtnTexture != null)
			mUnselectedBtnTexture.clear(gl);
		if (mSelectedBtnTexture != null)
			mSelectedBtnTexture.clear(gl);
		mUnselectedBtnTexture = null;
		mSelectedBtnTexture = null;
	}

	public void drawGL(GL10 gl)
	{
		int sw = GameEngineConfig.SCREEN_WIDTH;
		int sh = GameEngineConfig.SCREEN_HEIGHT;

		// A zero draw size falls back to the radius, giving a square 2r on a side.
		int halfWidth = (mDrawWidth != 0 ? mDrawWidth / 2 : mRadius);
		int halfHeight = (mDrawHeight != 0 ? mDrawHeight / 2 : mRadius);

		if (mPointerId != -1)
		{
			if (mSelectedBtnTexture != null)
			{
				// Moves top-left, y-down screen coordinates to a centred, y-up origin; centre
				// (100,50), half size 40, 800x480 screen gives x = 100-40-400 = -340 and y =
				// -(50+40-240) = 150.
				mSelectedBtnTexture.drawAtPoint((GL11) gl, mCenter.x - halfWidth - sw / 2, -(mCenter.y + halfHeight - sh / 2), 0.0f,
						halfWidth * 2, halfHeight * 2);
			}
		}
		else
		{
			if (mUnselectedBtnTexture != null)
			{
				mUnselectedBtnTexture.drawAtPoint((GL11) gl, mCenter.x - halfWidth - sw / 2, -(mCenter.y + halfHeight - sh / 2), 0.0f,
						halfWidth * 2, halfHeight * 2);
			}
		}
	}

	public boolean isTouched()
	{
		return (mPointerId >= 0);
	}

	public void setTouchCircle(Point p, int r)
	{
		mCenter = p;
		mRadius = r;
	}

	public void setCenter(Point p)
	{
		mCenter = p;
	}

	public boolean hit(int x, int y)
	{
		boolean ret = false;
		// mCenter must be set through setTouchCircle or setCenter before hit or drawGL.
		if (this.mExpandBtnTouchBound)
		{

			// 100 density-independent pixels: at 320 dpi, dy is 200 px; x must lie strictly inside
			// the radius.
			int dy = (int) (100 * GameEngineConfig.mDpi / 160.0f);
			ret = mCenter.x - mRadius < x && mCenter.x + mRadius > x && Math.abs(y - mCenter.y) < dy;

		}
		else
		{
			int len = MathUtils.getLength(mCenter.x, mCenter.y, x, y);
			// The edge counts as a hit.
			ret = len <= mRadius;
		}
		return ret;
	}

	public void setPointerId(int i)
	{
		mPointerId = i;
	}

	public void release()
	{
		mPointerId = -1;
		mTriggered = false;
	}

	public boolean onTouchEvent(int action, int x, int y, int id, final MotionEvent event)
	{
		// Always returns false; the only effect is release on an up or cancel accepted by
		// isTouchReleased.
		boolean ret = false;
		if (isTouchReleased(action, event))
		{
			release();
		}
		return ret;
	}

	public boolean acceptTouchOutofBound()
	{
		return this.mTouchOutofBound;
	}

	public boolean isTouchReleased(int pAction, final MotionEvent pSceneTouchEvent)
	{
		// E.g. action 262 (256 + ACTION_POINTER_UP, index 1) releases a control with pointer id 1
		// or 2; any cancel, or any up with at most one pointer, releases every control.
		final int pId = mPointerId;

		// pointer-up actions carry the pointer index in the upper bits (256 = index 1, 512 = index 2)
		return (pAction == MotionEvent.ACTION_UP && pId == 0)
				|| (pAction == MotionEvent.ACTION_POINTER_UP && pId == 0)
				|| (pAction == 256 + MotionEvent.ACTION_POINTER_UP && pId >= 1)
				|| (pAction == 512 + MotionEvent.ACTION_POINTER_UP && pId >= 2)
				|| ((pAction == MotionEvent.ACTION_POINTER_UP || pAction == MotionEvent.ACTION_UP) && pSceneTouchEvent
						.getPointerCount() <= 1) || pAction == MotionEvent.ACTION_CANCEL;
	}
}
