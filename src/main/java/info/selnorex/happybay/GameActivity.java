/*
 * Hosts one game session. onCreate reads the launch extras, builds one save-state path from the
 * engine's directory for the apk id plus the ROM name, and asks the engine for the view to show.
 * Lifecycle calls are forwarded to the engine. Both save/load callbacks use that single path, so
 * each save of a ROM replaces the previous file.
 */
package info.selnorex.happybay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import info.selnorex.happybay.engine.GameEngineConfig;
import info.selnorex.happybay.engine.GameEngineInterface;
import info.selnorex.happybay.engine.SaveLoadListener;

// Opens a game: extras "apkId", "romName", "romType" (1 MAME, 2 NES, 3 SNES, 5 Mega Drive), "controllerType"
public class GameActivity extends Activity implements SaveLoadListener {

	private GameEngineInterface mEngineInterface;
	private String mStatePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String apkId = intent.getStringExtra("apkId");
		String romName = intent.getStringExtra("romName");
		mStatePath = GameEngineConfig.getDefaultZZCSDir(apkId) + romName + ".sav";

		mEngineInterface = GameEngineInterface.getInstance(this);
		// Registered before loadRom, so the engine already has this activity as its save/load
		// listener when the ROM loads.
		mEngineInterface.setSaveLoadListener(this);
		View view = mEngineInterface.loadRom(apkId, romName, intent.getIntExtra("romType", 0),
				intent.getIntExtra("controllerType", 0));
		// With no view there is nothing to show, so the activity finishes and skips keyboard
		// setup.
		if (view == null) {
			finish();
			return;
		}
		setContentView(view);
		mEngineInterface.loadKeyboardSettings();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mEngineInterface.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mEngineInterface.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mEngineInterface.onDestroy();
	}

	public void onSave() {
		mEngineInterface.setState(mStatePath);
	}

	public void onLoad() {
		mEngineInterface.loadState(mStatePath);
	}
}
