/*
 * Stand-in for MAME4all's emulator (outside code over a native core that can't
 * be had). It renders no frame and plays no sound: it "runs" a game when the ROM
 * folder holds its zip, and keeps what it is handed so that a run can read it back.
 */
package com.seleuco.mame4all;

import android.content.Context;

import info.selnorex.happybay.engine.MameEngine;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Emulator {

	public static String mPlayGameName;

	private static String sRomDir;
	// the game that runs, null while MAME shows its own menu
	private static String sRunningGame;
	private static boolean sEmulating;
	private static boolean sPaused;
	private static long sPadData;
	private static Map<Integer, Integer> sValues = new HashMap<Integer, Integer>();

	public static void setContext(Context context) {
	}

	public static void setMameEngine(MameEngine engine) {
	}

	public static void emulate(String libDir, String romDir) {
		sRomDir = romDir;
		sEmulating = true;
		emulateAsRunning(mPlayGameName);
	}

	public static void emulateAsRunning(String game) {
		sRunningGame = new File(sRomDir, game + ".zip").isFile() ? game : null;
	}

	public static boolean isEmulating() {
		return sEmulating;
	}

	public static boolean isInMAME() {
		return sRunningGame != null;
	}

	public static String getRunningGame() {
		return sRunningGame;
	}

	public static void pause() {
		sPaused = true;
	}

	public static void resume() {
		sPaused = false;
	}

	public static boolean isPaused() {
		return sPaused;
	}

	public static void setPadData(long data) {
		sPadData = data;
	}

	public static long getPadData() {
		return sPadData;
	}

	public static void setValue(int key, int value) {
		sValues.put(key, value);
	}

	public static Integer getValue(int key) {
		return sValues.get(key);
	}

	public static void setDebug(boolean debug) {
	}

	public static void setThreadedSound(boolean threaded) {
	}

	public static void setFrameLimit(boolean limit) {
	}

	public static void setFrameFiltering(boolean filtering) {
	}

	public static void setVideoRenderMode(int mode) {
	}

	public static void ensureScreenDrawed() {
	}
}
