/*
 * Holds two bitmap frame arrays and draws the first frame of one of them onto a canvas: draw1 at
 * the given point, draw2 at fixed coordinates.
 */
package telrafen.androkey;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Anim {
	Bitmap[] frames1;
	Bitmap[] frames2;
	int dur = 1100;

	Anim(Bitmap[] frames1, Bitmap[] frames2) {
		this.frames1 = frames1;
		this.frames2 = frames2;
	}
	
	void draw1(Canvas c, float mid_x, float mid_y) {
		c.drawBitmap(frames1[0], mid_x, mid_y, null);
	}
	void draw2(Canvas c, float mid_x, float mid_y) {
		c.drawBitmap(frames2[0], 545, 300, null);
	}
}
