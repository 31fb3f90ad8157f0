/*
 * Full-screen theme picker that draws in a fixed 1920x1080 design space scaled to the view's
 * actual size. onLayout derives scaleX and scaleY from the laid-out bounds, and onDraw applies
 * them before drawing the background and two text lines. A touch-down maps the x position back
 * into design units, stores theme 0 or 1 in the activity's preferences, shows a toast and finishes
 * the activity. The background is decoded once in the constructor, downsampled by a power of two
 * when it is too large.
 */
package telrafen.androkey;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class GVSelector extends GameView {

	/**
	 * Half scale is used only until onLayout sets the real ratios.
	 */
	float scaleX = .5f;
	float scaleY = .5f;

	/**
	 * Largest image side, in pixels, that is decoded without downsampling.
	 */
	int IMAGE_MAX_SIZE = 2000;
	Bitmap background;
	Paint pText;
	/**
	 * Static, so every instance shares it and each constructor overwrites it.
	 */
	static Androkey ctx;
	
	public GVSelector(Androkey ctx, GameManager g) {
		super(ctx);
		this.ctx = ctx;
		this.background = getImage(R.drawable.tselection);
		pText = new Paint();
		pText.setARGB(255, 255, 255, 255);
		pText.setTextSize(70);
		pText.setAntiAlias(true);
		pText.setShadowLayer(3, 1, 1, Color.BLACK);
	}
	@Override
	protected void onDraw(Canvas c) {
		// Children are drawn before the canvas is scaled, so the scaling below does not affect
		// them.
		super.dispatchDraw(c);
		// After scaling, all coordinates below are in 1920x1080 units; on a 960x540 view each unit
		// draws at half size.
		c.scale(scaleX, scaleY);
		c.drawBitmap(background, 0, 0, null);
		c.drawText(ctx.getString(R.string.themedesc), 430, 130, pText);
		c.drawText(ctx.getString(R.string.thememenu), 430, 1030, pText);
	}
	
	protected void pressed(MotionEvent m) {
		float mx = m.getX();
		// Converts screen x into design units: on a view 1280 wide scaleX is about 0.667, so a tap
		// at x=700 maps to about 1050.
		float msx = mx/scaleX;
		int o = 0;
		// The left half of the design width selects theme 0 and the right half theme 1, so 1050
		// gives theme 1.
		if (msx<960) o = 0;
		else o=1;
		SharedPreferences.Editor edit=ctx.prefs.edit();
		edit.putInt("androkeytheme", o);
		// commit writes synchronously, so the choice is stored before the activity finishes below.
		edit.commit();
		ctx.runOnUiThread(new Runnable(){
			public void run(){
				Toast.makeText(ctx, ctx.getString(R.string.themeselected),Toast.LENGTH_LONG).show();					
			}
		});
		ctx.finish();
	}

	/**
	 * Returns null if an IOException occurs while reading the resource.
	 */
	public Bitmap getImage(int d) {
		Bitmap b = null;
		InputStream is = null;
		try {
    		//decode image size
    		BitmapFactory.Options options = new BitmapFactory.Options();
    		// The first pass reads only the dimensions and allocates no pixels.
    		options.inJustDecodeBounds = true;
    	    is = ctx.getResources().openRawResource(d);
    	    BitmapFactory.decodeStream(is,null, options);
    	    // Rewinds the stream so the second decode starts again from the first byte.
    	    is.reset();
    		int scale = 1;
    	    if (options.outHeight > IMAGE_MAX_SIZE ||
    	        options.outWidth > IMAGE_MAX_SIZE) { 
    	      // The exponent is log base 0.5 of the ratio, rounded: a largest side of 5000 gives
    	      // 1.32, so scale 2; 9000 gives 2.17, so scale 4. Rounding means the result can still
    	      // exceed the limit.
    	      scale=(int)Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / 
    	         (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
    	    }
    		//decode with inSampleSize
    		BitmapFactory.Options o2 = new BitmapFactory.Options();
    		o2.inSampleSize=scale;
    		// Lets the pixel memory be reclaimed and decoded again when memory runs low.
    		o2.inPurgeable=true;
    	    b=BitmapFactory.decodeStream(is,null, o2);
    	
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
		}
		return b;
	}
	
	protected void dragged(MotionEvent m) {
	}
	protected void released(MotionEvent m) {
	}
	protected void onLayout (boolean changed, int left, int top, int right, int bottom){
		super.onLayout(changed, left, top, right, bottom);
		
		// right and bottom equal the width and height only when left and top are 0; for example,
		// 1280x720 gives scale factors of about 0.667 each.
		scaleX = (float)right/1920;
		scaleY = (float)bottom/1080;
	}
	@Override
	public void resume() {
		System.out.println("resumed.....");
	}
	@Override
	public void halt() {
		
	}
	@Override
	public void unregisterListener() {
		
	}
	@Override
	public boolean onTouchEvent(MotionEvent m) {
		// Only a press has an effect, because the move and release handlers are empty.
		switch(m.getAction()){
			case MotionEvent.ACTION_DOWN:
				pressed(m);
				break;			
			case MotionEvent.ACTION_MOVE:
	            dragged(m);
	            break;
			case MotionEvent.ACTION_UP:
	            released(m);
				break;
		}
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}
	@Override
	public void setPlayersData(Hashtable<String, Player> playersData) {
		
	}
}
