/*
 * Callbacks a host registers with the engine to save or restore state.
 */
package info.selnorex.happybay.engine;

public interface SaveLoadListener {

	public void onSave();

	public void onLoad();
}
