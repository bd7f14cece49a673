package info.selnorex.input;

public interface GameKeyListener {

	public void onGameKeyChanged(int keyStates);
}
