/*
 * Describes a game piece whose three-digit id packs a number, a color code (one of the constants
 * below) and an index. Equality and hashing use only the id.
 */
package telrafen.androkey;

public class Checker {
	public static final int NO_COLOR = 0;
	public static final int BLUE = 1;
	public static final int BLACK = 2;
	public static final int RED = 3;
	public static final int YELLOW = 4;
	
	public int id;
	public int no;
	public int color;
	public int index;
	
	public Checker() { }
	
	public Checker(int id) {
		this.id = id;
		
		// Decodes the id digit by digit. For example, 231 gives no 2, color 3 (RED) and index 1.
		no = id / 100;
		color = (id % 100) / 10;
		index = id % 10;
	}
	
	/**
	 * Index is ignored, so two distinct pieces with the same number and color count as the same.
	 */
	public boolean same(Checker cc) {
		return no == cc.no && color == cc.color;
	}
	
	public boolean equals(Object o) {
		Checker cc = (Checker)o;
		return id == cc.id;
	}
	
	public int hashCode() {
		return id;
	}

	public String toString() {
		return id + "";
	}
}
