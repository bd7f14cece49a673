/*
 * Draws a translucent OpenGL ES layer above the window that shows a VirtualKeypad and passes it
 * every touch, for the NES game type. Each frame on the render thread clears to transparent, has
 * the keypad draw, then calls handleKeyStates, tying key processing to the continuous frame rate.
 * A static GL11 handle saved in onSurfaceCreated is given to the keypad when the view resumes or
 * pauses.
 */
package info.selnorex.input;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.opengl.GLSurfaceView.Renderer;
import android.opengl.GLU;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import info.selnorex.happybay.engine.GameEngineConfig;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class NesInputView extends GLSurfaceView implements Renderer
{
	private Context mCtx;
	public VirtualKeypad mVKeypad;
	/**
	 * One slot for all instances; each constructor sets it back to null and onSurfaceCreated fills
	 * it.
	 */
	private static GL11 mGL = null;

	public NesInputView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		this.mCtx = context;
		mGL = null;

		this.setFocusable(true);
		this.setFocusableInTouchMode(true);

		setZOrderOnTop(true);
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);

		SurfaceHolder holder = getHolder();
		holder.setFormat(PixelFormat.TRANSLUCENT);

		holder.setKeepScreenOn(true);
		// With the renderer set, onSurfaceCreated, onSurfaceChanged and onDrawFrame run on the GL
		// thread.
		setRenderer(this);

		mVKeypad = new VirtualKeypad(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return mVKeypad.onTouchEvent(event);
	}

	public VirtualKeypad getVKeypad()
	{
		return mVKeypad;
	}

	public void handleKeyStates()
	{
		mVKeypad.handleKeyStates();
	}

	static long time = 0;
	static int count = 0;

	private void calcFPS()
	{
		count++;
		if (time == 0)
			time = System.currentTimeMillis();
		// The counters are static, so all instances share them; e.g. 6 frames over 120 ms logs 6 /
		// 120 * 1000 = 50 FPS.
		if (System.currentTimeMillis() - time > 100)
		{
			float diff = System.currentTimeMillis() - time;
			float fps = (count * 1.0f / diff) * 1000;
			Log.i("glsurface", String.format("FPS=%.1f", fps));
			time = System.currentTimeMillis();
			count = 0;
		}
	}

	public void onDrawFrame(GL10 gl)
	{
		gl.glClearColor(0, 0, 0, 0);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		this.drawInputs(gl);
		handleKeyStates();
	}

	public void drawInputs(GL10 gl)
	{
		mVKeypad.drawGL(gl);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		// Keypad layout uses the pixel size, done before the base class forwards the resize to the
		// render thread.
		mVKeypad.initControls(mCtx, width, height);
		super.surfaceChanged(holder, format, width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		super.surfaceCreated(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		super.surfaceDestroyed(holder);
	}

	@Override
	public void onSurfaceChanged(GL10 gl2, int w, int h)
	{
		GL11 gl = (GL11) gl2;
		gl.glViewport(0, 0, w, h);
		gl.glMatrixMode(GL11.GL_PROJECTION);
		gl.glLoadIdentity();

		// Centre-origin, y-up projection: a 480x320 surface spans x -240..240 and y -160..160.
		GLU.gluOrtho2D(gl, -w / 2, w / 2, -h / 2, h / 2);
		gl.glMatrixMode(GL11.GL_MODELVIEW);
	}

	@Override
	public void onSurfaceCreated(GL10 gl2, EGLConfig config)
	{
		GameEngineConfig.updateThreadPriority(GameEngineConfig.GAMETYPE_NES);
		GL11 gl = (GL11) gl2;
		mGL = gl;
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

		gl.glEnable(GL11.GL_DITHER);
		gl.glDisable(GL11.GL_LIGHTING);

		gl.glEnable(GL11.GL_TEXTURE_2D);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

		gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);

		gl.glClientActiveTexture(GL11.GL_TEXTURE1);
		// Texture-coordinate arrays are enabled on unit 1 too, then unit 0 is made active again
		// for later pointer calls.
		gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		gl.glClientActiveTexture(GL11.GL_TEXTURE0);

		gl.glDisable(GL11.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		gl.glClearColor(0, 0, 0, 0);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
	}

	@Override
	public void onResume()
	{
		// Reload happens before the base class resumes the render thread; mGL is null before the
		// first surface creation.
		mVKeypad.reload(mGL);
		mVKeypad.startDraw();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		mVKeypad.stopDraw();
		// Textures are cleared before the base class pauses the render thread.
		mVKeypad.clear(mGL);
		super.onPause();
	}
}
