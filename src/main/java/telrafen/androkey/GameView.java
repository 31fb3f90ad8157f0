/*
 * Base view for the game screen, holding row size, menu and unlock flags and a vibrator.
 * Subclasses must supply pause, resume, listener removal and player data.
 */
package telrafen.androkey;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

import java.util.Hashtable;

public abstract class GameView extends View{

	int chsInRow;
	boolean menuOn;
	boolean unlocked;
	
	Vibrator vibrator;
	
	public GameView(Context context) {
		super(context);
	}
	public abstract void resume();
	public abstract void halt();
	public abstract void unregisterListener();
	public abstract void setPlayersData(Hashtable<String, Player> playersData);
};
