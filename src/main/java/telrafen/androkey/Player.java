/*
 * Holds a player's name, status, device and points, and viewStr caches the name with points in
 * brackets. Call updateViewStr after points change.
 */
package telrafen.androkey;

public class Player {

	String name;
	String viewStr;
	int points;
	String device;
	int status;
	
	public Player(String name, int status, String device) {
		this.name = name;
		this.status = status;
		this.device = device;
		viewStr = name + "[0]";
	}
	void updateViewStr() {
		viewStr = name + "[" + points + "]";
	}
}
