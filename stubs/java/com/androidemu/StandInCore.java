/*
 * Stand-in for what the NES, SNES and Mega Drive emulator cores share (outside
 * code over native cores that can't be had). It renders no frame and plays no
 * sound: it keeps what it is handed so that a run can read it back.
 */
package com.androidemu;

import android.view.MotionEvent;
import android.view.SurfaceHolder;

import info.selnorex.input.OnTrackballListener;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public abstract class StandInCore implements OnTrackballListener {

	// the core that the last createInstance made
	private static StandInCore sCurrent;

	private final String mEngine;
	private final int mWidth;
	private final int mHeight;
	// up, down, left and right as the engine's getGameKeys() has them
	private final int[] mDirections;
	private final Map<String, Object> mOptions = new HashMap<String, Object>();
	private String mRomPath;
	private int mKeyStates;
	private boolean mRunning;

	protected StandInCore(String engine, int width, int height, int[] directions) {
		mEngine = engine;
		mWidth = width;
		mHeight = height;
		mDirections = directions;
		sCurrent = this;
	}

	public static StandInCore getCurrent() {
		return sCurrent;
	}

	public String getEngine() {
		return mEngine;
	}

	public void setOption(String name, Object value) {
		mOptions.put(name, value);
	}

	public Object getOption(String name) {
		return mOptions.get(name);
	}

	public boolean loadROM(String path) {
		File rom = new File(path);
		if (!rom.isFile() || !rom.canRead()) {
			return false;
		}
		mRomPath = path;
		return true;
	}

	public void unloadROM() {
		mRomPath = null;
	}

	public String getRomPath() {
		return mRomPath;
	}

	public int getVideoWidth() {
		return mRomPath == null ? 0 : mWidth;
	}

	public int getVideoHeight() {
		return mRomPath == null ? 0 : mHeight;
	}

	public void setSurface(SurfaceHolder surface) {
	}

	public void setSurfaceRegion(int x, int y, int w, int h) {
	}

	public void setKeyStates(int states) {
		mKeyStates = states;
	}

	public int getKeyStates() {
		return mKeyStates;
	}

	public void pause() {
		mRunning = false;
	}

	public void resume() {
		mRunning = true;
	}

	public boolean isRunning() {
		return mRunning;
	}

	public void saveState(String path) {
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path))) {
			out.writeUTF(mRomPath == null ? "" : mRomPath);
			out.writeInt(mKeyStates);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void loadState(String path) {
		try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
			mRomPath = in.readUTF();
			mKeyStates = in.readInt();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Blank frame: width * height 16-bit pixels
	public void getScreenshot(ByteBuffer buffer) {
		buffer.put(new byte[getVideoWidth() * getVideoHeight() * 2]);
		buffer.position(0);
	}

	@Override
	public boolean onTrackball(MotionEvent evt, int trackBallSpeed) {
		int states = 0;
		if (evt.getY() < 0) {
			states |= mDirections[0];
		} else if (evt.getY() > 0) {
			states |= mDirections[1];
		}
		if (evt.getX() < 0) {
			states |= mDirections[2];
		} else if (evt.getX() > 0) {
			states |= mDirections[3];
		}
		setKeyStates(states);
		return true;
	}
}
