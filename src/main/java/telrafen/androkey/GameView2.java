/*
 * Renders a four-seat tile game and its room lobby on a virtual 800×480 canvas, and turns touches
 * into GameManager calls. onLayout sets the scale from real view size to virtual size and starts a
 * Timer whose task repaints every 25 ms, pings the GameManager once its wait time passes, and
 * lifts the opening-screen and end-of-hand/end-of-game input blocks. Touches are divided by scale
 * and handled in pressed, dragged and released: the room uses a button/row index from
 * findNameIndex, a game uses a slot code from findPlace. Drawing, timer work and touch handling
 * all run inside synchronized(lock), the same monitor handed to the GameManager.
 */
package telrafen.androkey;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class GameView2 extends GameView{

	/**
	 * What the current touch holds: nothing, a checker from the own hand, a new checker from the
	 * table pile, or the top of thrown pile 3. pressed sets it, released acts on it, onDraw hides
	 * the held piece from its pile, and unselect resets it.
	 */
	final static int NO_SELECTED=0;
	final static int OWN_SELECTED=1;
	final static int TABLE_SELECTED=2;
	final static int LEFT_SELECTED=3;
	/**
	 * Values compared with Player.status in the room; only the three *_AVL values make a player
	 * row clickable in released and pick its bitmap in drawRoom, all others fall back to otur3 and
	 * do nothing.
	 */
	public static final int IN_ROOM=0;
	public static final int IN_GAME_AVL=1;
	public static final int IN_GAME_NAVL=2;
	public static final int IN_FASTGAME_AVL=3;
	public static final int IN_PRIVATEGAME_AVL=4;
	
	/**
	 * Virtual-pixel sizes that the constructor derives from the tile sheet; cw and ch are the size
	 * of one tile.
	 */
	int cw=1,ch,gamewid,texHeg=18,margin,adHeg;
	/**
	 * selectedIndex is the room button or row under the finger (-1 for none, 0-3 the four buttons,
	 * 4 and up the sorted players); side is 0 or 1 for the left or right half of the hand slot
	 * last hit in findPlace, passed on to moveChecker.
	 */
	int selectedIndex=-1,side=0;
	Bitmap stones,sagok,solok,son,soff,otur1,otur2,otur3,oyna1,oyna2,yenile1,yenile2,scroll,background,istaka,bubble,menu,oyunlar;
	Bitmap menuBack,otur4,otur5,kredial,newsImg,serimasa,ozelmasa,oyunubaslat,invite;
	int height,scrheg,cursorWid,btwid,btheg;
	Bitmap[] silList=new Bitmap[2];
	boolean inputActive,started,initScr=true;
	/**
	 * scaleX/scaleY turn real coordinates into virtual ones; sx,sy follow the finger while a
	 * checker is held; cursor is the y of the room scroll handle and translate the resulting list
	 * offset.
	 */
	float scaleX=0.5f,scaleY=0.5f,sx,sy,cursor,translate;
	long menuTime;
	int silwid;
	Paint pw,pr,pt,pscr,pbr1,pbr2,pbr3,pbtn;
	Paint pMenu;
	int kredialwid=180,kredialheg=60;
	boolean menuPressed=false;
	Rect bnd1=new Rect();
	Rect bnd2=new Rect();
	Rect istR;
	Paint alpaint;
	long initTime=System.currentTimeMillis();
	Checker selected;
	int state;
	//
	GameManager gm;
	static Androkey ctx;
	public Object lock;
	Checker emptyCh=new Checker();
	//Holds name->Player mapping. Used in room Depending on its size rows are created
	private Hashtable<String,Player> playersData;
	String nameList[];
	
	
	SensorManager sm;
	/**
	 * Stores the first non-zero x reading of the accelerometer and sets unlocked once any later
	 * reading differs from it; while readings stay exactly 0 the next one is still taken as the
	 * first.
	 */
	final SensorEventListener sensorListener = new SensorEventListener(){
		float firstValue,secondValue;
		@Override
		public void onSensorChanged(SensorEvent event) {
			if(firstValue==0){
				firstValue = event.values[0];
				return;
			}
			float value = event.values[0];
			if(firstValue!=value){
				unlocked = true;
			}
		}
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy){}
	};
	boolean registered;

	public GameView2(Androkey c,GameManager gm){
		super(c);
		GameView2.ctx=c;
		this.gm=gm;
		chsInRow=11;
		lock=new Object();
		// The GameManager gets the same monitor, so its code and this view can synchronize against
		// each other.
		gm.lock=lock;
		stones=getImage(R.drawable.stones);
		//set the ,width and height of checker tiles and important coordinates
		cw=stones.getWidth()/13;
		ch=stones.getHeight()/5;
		// Every other size is scaled from cw against a 70-pixel tile; with cw=70, margin=15,
		// gamewid=15*2+70*11=800 and texHeg=45.
		margin=(cw*15)/70;
		gamewid=margin*2+cw*chsInRow;
		texHeg=(45*cw)/70;
		adHeg=(cw*75)/70;
		int udiff=75-adHeg;
		// Moves adHeg halfway back toward 75: cw=56 gives 56*75/70=60, udiff=15, adHeg=60+7=67;
		// cw=70 gives 75 and stays 75.
		adHeg=adHeg+udiff/2;
		cursor=adHeg;
		cursorWid=(cw*50)/70;
		btheg=(cw*50)/70;
		// With cw=70 this is 375, so two room buttons side by side fill 750, exactly gamewid minus
		// the 50-wide scroll strip.
		btwid=375*cw/70;
		scrheg=4*margin;
		
		sagok=getImage(R.drawable.sagok);
		solok=getImage(R.drawable.solok);
		son=getImage(R.drawable.son);
		soff=getImage(R.drawable.soff);
		otur1=getImage(R.drawable.otur1);
		otur2=getImage(R.drawable.otur2);
		otur3=getImage(R.drawable.otur3);
		oyna1=getImage(R.drawable.hemenoyna1);
		oyna2=getImage(R.drawable.hemenoyna2);
		yenile1=getImage(R.drawable.yenile1);
		yenile2=getImage(R.drawable.yenile2);
		scroll=getImage(R.drawable.scroll);
		background=getImage(R.drawable.empty);
		istaka=getImage(R.drawable.istk);
		bubble=getImage(R.drawable.bubble);
		menu=getImage(R.drawable.menu);
		oyunlar=getImage(R.drawable.oyunlar);
		menuBack=getImage(R.drawable.menuback);
		otur4=getImage(R.drawable.otur4);
		otur5=getImage(R.drawable.otur5);
		kredial=getImage(R.drawable.kredial);
		newsImg=getImage(R.drawable.newsold);
		serimasa=getImage(R.drawable.serimasa);
		ozelmasa=getImage(R.drawable.ozelmasa);
		oyunubaslat=getImage(R.drawable.oyunubaslat);
		invite=getImage(R.drawable.invite);
	
		// Indexed by the 0/1 values in gm.silenceList: 0 draws son, 1 draws soff.
		silList[0]=son;
		silList[1]=soff;
		silwid=43*cw/70;
		
		pw=new Paint();
		pw.setARGB(250, 210,210,210);
		pr=new Paint();
		pr.setARGB(250, 250, 20, 20);
		pt=new Paint();
		pt.setTextSize(ch/2);
		pt.setARGB(255,  211, 211, 211);
		pt.setAntiAlias(true);
		pscr=new Paint();
		pscr.setTextSize(ch/4-2);
		pscr.setARGB(255,180,215,224);
		pscr.setAntiAlias(true);
		pbr1=new Paint();
		pbr1.setARGB(255, 150, 60, 20);
		pbr2=new Paint();
		pbr2.setARGB(255,190,80,20);
		pbr3=new Paint();
		pbr3.setARGB(255,90,50,20);
		pbtn=new Paint();
		pbtn.setARGB(255, 3, 62, 107);
		pbtn.setTextSize(cw*33/70-5);
		pw.setTextSize(cw*33/70-5);
		pbtn.setAntiAlias(true);
		pw.setAntiAlias(true);
		
		pMenu=new Paint();
		pMenu.setColor(Color.WHITE);
		pMenu.setTextSize(25);
		pMenu.setAntiAlias(true);
		
		alpaint=new Paint();
		alpaint.setARGB(177, 115, 175, 255);
		sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		sm.registerListener(sensorListener, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		registered = true;
		vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);

        // Without an accelerometer the listener never fires, so unlocked is set here directly.
        if (sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
        	unlocked = true;
        }
		setFocusable(true);
		if(gm.loginTime<7)gm.showLongMessage(gm.getString(R.string.desc_1));
		
		synchronized (lock) {
			// The view keeps its own copy of the player table, taken under the lock, and only
			// replaces it on a refresh press in the room.
			setPlayersData(new Hashtable<String,Player>(gm.playersData));
		}
	}
	
	@Override
	public void unregisterListener(){
		// The flag makes a second call do nothing, and halt relies on this.
		if(registered)sm.unregisterListener(sensorListener);
		registered=false;
	}
	
	//Sets the room display data and the sorted name list
	@Override
	public void setPlayersData(Hashtable<String,Player> playersData){
		// nameList is sorted alphabetically and sets the room row order: the player at position n
		// sits at index n+4, both in drawRoom and in released.
		this.playersData=playersData;
		nameList=this.playersData.keySet().toArray(new String[0]);
		Arrays.sort(nameList);
	}
	
	
	/**
	 * getImage decodes a raw resource twice: first only its bounds, then the pixels with a
	 * power-of-two inSampleSize when a side exceeds this limit.
	 */
	int IMAGE_MAX_SIZE=2000;
	public Bitmap getImage(int resId){
		Bitmap b= null;
		InputStream in = null;
		int scale = 1;
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			in = ctx.getResources().openRawResource(resId);
			BitmapFactory.decodeStream(in, null, o);
			// Rewinds the stream read by the bounds-only pass so the second decode starts from the
			// first byte.
			in.reset();
			if ((o.outHeight > IMAGE_MAX_SIZE) || (o.outWidth > IMAGE_MAX_SIZE)) {
				double d=Math.max(o.outHeight,o.outWidth);
				// Halving steps rounded to the nearest whole number: a 3000-pixel side gives
				// log(2000/3000)/log(0.5)≈0.58, rounded to 1, so scale 2.
				scale = (int)Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / d) / Math.log(0.5)));
			}
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			o2.inPurgeable=true;
			b = BitmapFactory.decodeStream(in, null, o2);
		} catch (IOException e) {
			// On an IOException b stays null and null is returned.
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}
		return b;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom){
		super.onLayout(changed, left, top, right, bottom);
		System.out.println("boyutlar: "+right+"  "+bottom);
		// All drawing and hit tests use an 800×480 space; a 1600×960 view gives scales of 2, so a
		// tap at real (800,480) lands at virtual (400,240).
		scaleX=right/800f;
		scaleY=bottom/480f;
		height=480;
		//area of the rack holding the hand
		istR=new Rect(0,height-2*ch-texHeg,gamewid,height-texHeg);
		
		try {
			// Only the first layout starts the timer; later layouts only rescale and rebuild the
			// rack rectangle.
			if(mUpdateTimer==null){
				started=true;
				startUpdateTimer();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private Timer mUpdateTimer;
	
	//start the timer that repaints the screen, pings the server and updates the waiting states
	protected void startUpdateTimer() {
		System.out.println("started");
		// Cancelling the old timer first keeps a single UpdateTask running; with mPeriod 25 ms the
		// view repaints about 40 times a second.
		stopUpdateTimer();
		mUpdateTimer = new Timer();
		mUpdateTimer.schedule(new UpdateTask(), 0, mPeriod);
	}
	protected void stopUpdateTimer() {
		if (mUpdateTimer != null) {
			mUpdateTimer.cancel();
			mUpdateTimer = null;
		}
	}
	protected long mPeriod = 25;
	private class UpdateTask extends TimerTask {

		@Override
		public void run() {
			// postInvalidate is the invalidate call meant for non-UI threads such as this Timer
			// thread, and it is made before taking the lock.
			postInvalidate();//Refresh the GameView surface
			//acquire lock to allow only one thread to change game data at any given time
			synchronized(lock){
				// During a game the ping is sent once gm.waitingTime ms have passed since
				// gm.pingTime; onDraw shows the seconds left in the same window.
				if(gm.started && System.currentTimeMillis()>gm.pingTime+gm.waitingTime)gm.ping();
				//If in the opening screen after some time switch to room screen
				if(initScr && System.currentTimeMillis()>initTime+3500){
					inputActive=true;
					initScr=false;
				}
				//Block input for some time after the hand finished
				if(gm.handFinished){
					inputActive=false;
					if(System.currentTimeMillis()>gm.handFinishTime+5000){
						gm.handFinished=false;
						inputActive=true;
						// Returning here skips the game-finished check on this tick; it runs on
						// the next one, 25 ms later.
						return;
					}
				}
				//Wait for some time after game is finish
				if(gm.gameFinished){
					inputActive=false;
					if(System.currentTimeMillis()>gm.gameFinishTime+10000){
						gm.gameFinished=false;
						inputActive=true;
						return;
					}
				}
			}
		}
	}
	//Unregisters the sensor listener and stops the update timer
	@Override
	public void halt(){
		unregisterListener();
		stopUpdateTimer();
	}
	//Restart update timer
	@Override
	public void resume(){
		System.out.println("resumed.....");
		// started is set only in onLayout, so before the first layout nothing is restarted and
		// onLayout starts the timer itself.
		if(started)startUpdateTimer();
	}
	
	@Override
	public boolean onTouchEvent(android.view.MotionEvent event)
	{
		// Touches are still consumed while input is blocked, so no later handler sees them.
		if(!inputActive)return true;
		synchronized (lock) {
			int action=event.getAction();
			// Actions other than down, move and up, such as cancel, are ignored.
			switch(action){
				case MotionEvent.ACTION_DOWN:
					pressed(event);
					break;
				case MotionEvent.ACTION_MOVE:
					dragged(event);
					break;
				case MotionEvent.ACTION_UP:
					released(event);
					break;
			}
			return true;
		}
	}

	int findNameIndex(float x,float y){
		// Adds the scroll offset and removes the header so y is measured from the top of the list;
		// two buttons per row. With translate=0, adHeg=75, btheg=50, btwid=375, a touch at
		// (400,180) gives y=105, row 2, index 2*2+1=5, the second name in nameList.
		y=y+(translate-adHeg);
		if(y<0 || x>gamewid-cursorWid)return -1;
		return (int)(y/btheg)*2+(int)(x/btwid);
	}
	
	protected void pressed(MotionEvent event) {
		float x,y;
		x=event.getX();
		y=event.getY();
		float _x=x/scaleX;
		float _y=y/scaleY;
		
		if(menuOn){
			// While the menu is open every press goes to it and nothing below reacts;
			// findMenuIndex maps the tap to a cell in the two-column grid drawn by drawMenu.
			if(isin((int)_x, (int)_y, 15, 70, 699, 384)){
				int index=findMenuIndex(_x,_y);
				switch(index){
				case 0:
					//gotoroom
					gm.gotoRoom();
					break;
				case 1:
					//50 kredi al
					ctx.openPurchase(ctx.sku50);
					break;
				case 2:
					//1000 kredi al
					ctx.openPurchase(ctx.sku1000);
					break;
				case 3:
					//kredi havale et
					ctx.transferCredits();
					break;
				case 4:
					//reklam kaldir
					if(gm.credit>=20){
						if(!gm.adRemoved)ctx.removeAd();
					}else{
						ctx.notEnoughCredits();
					}
					break;
				case 5:
					//kullanici adini degistir
					if(gm.credit>=15){
						ctx.changeName("");
					}else{
						ctx.notEnoughCredits();
					}
					break;
				case 6:
					//skorunu sifirla
					ctx.lowerScore();
					break;
				case 7:
					if(gm.credit>=170){
						ctx.specialName("");
					}else{
						ctx.notEnoughCredits2();
					}
					break;
				case 8:
					//Arkadasa soyle
					ctx.share();
					break;
				case 9:
					gm.newGame();
					break;
				case 10:
					//ses
					gm.sound=(gm.sound+1)%2;
					break;
				case 11:
					//chat
					gm.chat=(gm.chat+1)%2;
					break;
				case 12:
					ctx.openHowTo();
					break;
				case 13:
					ctx.changeTheme();
					break;
				}
			}
			return;
		}
		int i=(int)_x,j=(int)_y;
		
		if(isin(i, j,670,435,130,50)){
			// The menu button only records the press; released toggles the menu when the finger
			// lifts inside the same box.
			menuPressed=true;
			return;
		}
		//this part is for user input in room
		if(gm.tableId==0){
			// Top-left corner where drawRoom draws the kredial bitmap.
			if(_x<kredialwid && _y<kredialheg){
				ctx.openPurchase(ctx.sku50);
				vibrator.vibrate(15);
				return;
			}
			//If there is news tries to open the link of the news
			if(gm.isThereNews){
				if(isin(i, j,650,0,80,60)){
					// Uses the second whitespace-separated token of gm.news as the link.
					ctx.openLink(gm.news.split("\\s")[1]);
					return;
				}
			}
			// Touches on the right strip drag the scroll handle and never select a row.
			if(_x>gamewid-cursorWid){
				cursor=_y;
				return;
			}
			// Only records the row; the action happens in released, and dragged clears it if the
			// finger leaves that row.
			selectedIndex=findNameIndex(_x,_y);
			return;
		}
		
		//this part is for user input in game
		if(!gm.started && gm.tableId>10000000){
			
			// Tables above this id show the oyunubaslat button at this box while waiting, so
			// pressing it calls earlyStart.
			if(isin(i, j,270,300,190,50)){
				gm.earlyStart();
			}
			// Only a table in this id range that equals gm.privateTableId shows the invite button,
			// matching the check in onDraw.
			if(gm.tableId>20000000 && gm.tableId<30000000 && gm.tableId==gm.privateTableId){
				if(isin(i, j,490,115,150,45)){
					ctx.invite();
				}
			}
			
		}else{
			
			//Davet
			if(gm.tableId>20000000 && gm.tableId<30000000 && gm.tableId==gm.privateTableId){
				if(isin(i, j,490,115,150,45)){
					ctx.invite();
				}
			}
			
			// Slot codes from findPlace: 0-21 hand slots, 22 table pile, 23-26 thrown slots, 27-29
			// silence icons, 30 indicator, 31 chat bubble, 32 menu box.
			int k=findPlace(i, j);
		
			if(k==-1){
				return;
			}
			Checker che=null;
		
			if(k<chsInRow*2){
				// An empty hand slot ends the press without touching the previous selection.
				if((che=gm.hand.get(k))==null)return;
				else state=OWN_SELECTED;
			}
			else if(k==22){
				if(!gm.checkerTaken && gm.turn==gm.me){
					// emptyCh stands for the face-down pile; the real checker is chosen by
					// takeFromTable on release.
					che=emptyCh;
					state=TABLE_SELECTED;
					System.out.println("table selected");
				}else if(gm.checkerTaken){
					gm.showMessage(gm.getString(R.string.checker_taken));
				}else if(gm.turn!=gm.me){
					gm.showMessage(gm.getString(R.string.not_your_turn));
				}
			}else if(k==26){
				if(gm.throwns.get(3).size()>0){
					if(!gm.checkerTaken && gm.turn==gm.me){
						che=gm.throwns.get(3).get(0);
						state=LEFT_SELECTED;
						System.out.println("left selected");
					}else if(gm.checkerTaken){
						gm.showMessage(gm.getString(R.string.checker_taken));
					}else if(gm.turn!=gm.me){
						gm.showMessage(gm.getString(R.string.not_your_turn));
					}
				}
			}else if(k==27 || k==28 || k==29){
				// Seats are numbered 1 to 4, so the modulo result 0 is mapped to 4; with me=3 and
				// k=27, (3+1)%4=0 becomes seat 4, the seat onDraw puts at the first silence icon.
				int rIndex=(gm.me+k-26)%4;
				if(rIndex==0)rIndex=4;
				gm.silence(rIndex);
			}else if(k==31){
				gm.toggleChat();
				vibrator.vibrate(15);
			}else if(k==32){
				if(System.currentTimeMillis()-menuTime>700){
					gm.ctx.openOptionsMenu();
					vibrator.vibrate(15);
					menuTime=System.currentTimeMillis();
				}
			}
			// Recorded for every slot code, so codes without a checker set selected to null and
			// nothing follows the finger.
			sx=_x;
			sy=_y;
			selected=che;
		}
	}

	protected void released(MotionEvent event) {
		float x,y;
		x=event.getX();
		y=event.getY();
		float _x=x/scaleX;
		float _y=y/scaleY;
		
		if(menuOn){
			// Any release while the menu is open closes it; the chosen item already ran in
			// pressed.
			menuOn=false;
			return;
		}
		
		if(menuPressed && isin((int)_x, (int)_y, 670, 435, 130, 50)){
			// The menu opens only if both press and release fall inside the menu box.
			menuOn^=true;
			vibrator.vibrate(15);
			return;
		}
		
		menuPressed=false;
		//for user input in the room
		if(gm.tableId==0){
			// A release on the menu box in the room never triggers the row picked earlier.
			if(isin((int)_x, (int)_y, 670, 435, 130, 50))return;
			if(selectedIndex==-1)return;
			if(selectedIndex==0){
				gm.sit();
				selectedIndex=-1;
				return;
			}
			if(selectedIndex==1){
				// Refresh replaces the view's snapshot of gm.playersData, re-sorting nameList.
				setPlayersData(new Hashtable<String,Player>(gm.playersData));
				selectedIndex=-1;
				return;
			}
			if(selectedIndex==2){
				gm.openPrivateTry();
				selectedIndex=-1;
				return;
			}
			if(selectedIndex==3){
				gm.sitFastTry();
				selectedIndex=-1;
				return;
			}
			int ind=4;
			// Walks names in the same sorted order drawRoom used, so ind matches the row the user
			// saw; a row whose player is not available does nothing and keeps selectedIndex.
			for(String nm: nameList){
				Player p=playersData.get(nm);
				if(selectedIndex==ind && (p.status==IN_GAME_AVL || p.status==IN_FASTGAME_AVL || p.status==IN_PRIVATEGAME_AVL)){
					if(p.status==IN_GAME_AVL)gm.sitNextTo(nm);
					else if(p.status==IN_FASTGAME_AVL)gm.sitNextToFastTry(nm);
					else if(p.status==IN_PRIVATEGAME_AVL)gm.sitNextToPrivate(nm);
					selectedIndex=-1;
					return;
				}
				ind++;
			}
			return;
		}
		//for user input in the game
		int i=(int)_x;
		// The held checker is drawn with its top ch above the finger, so moving up by ch/2 tests
		// the point at the checker's centre.
		int j=(int)_y-ch/2;
		int k=findPlace(i, j);
		if(k==22 && state==OWN_SELECTED){
			gm.finishHand(selected);
		}
		else if(k==23 && state==OWN_SELECTED){
			gm.throwChecker(selected);
		}
		else if(state==OWN_SELECTED && isbtw(k, 0, chsInRow*2-1)){
			// side tells moveChecker which half of target slot k was hit, set by the findPlace
			// call just above.
			gm.moveChecker(selected,k,side);
		}
		else if(state==TABLE_SELECTED && isbtw(k, 0, chsInRow*2-1)){
			gm.takeFromTable(k);
		}
		else if(state==LEFT_SELECTED && isbtw(k, 0, chsInRow*2-1)){
			gm.takeFromLeft(k);
		}
		else if(state==OWN_SELECTED && k==30){
			gm.indicate(selected);
		}
		// In a game every release ends here, so each drag starts from NO_SELECTED.
		unselect();
	}
	public void unselect(){
		selected=null;
		state=NO_SELECTED;
	}
	protected void dragged(MotionEvent event) {
		float x,y;
		x=event.getX();
		y=event.getY();
		float _x=x/scaleX;
		float _y=y/scaleY;
		
		if(menuOn)return;
		
		if(isin((int)_x, (int)_y, 670, 435, 130, 50)){
			return;
		}
		//for user input in the room
		if(gm.tableId==0){
			// Dragging along the scroll strip moves the handle; drawRoom turns it into the list
			// offset on the next repaint.
			if(_x>gamewid-cursorWid){
				cursor=_y;
			}
			// Leaving the pressed row cancels the selection, so lifting the finger elsewhere does
			// nothing.
			if(findNameIndex(_x, _y)!=selectedIndex)selectedIndex=-1;
			return;
		}
		//for user input in the game
		if(selected!=null){
			sx=_x;
			sy=_y;
		}
	}

	@Override
	protected void onDraw(Canvas canvas){
		// Nothing draws until the GameManager reports its player is created; after canvas.scale
		// every coordinate below is in the 800×480 space.
		super.dispatchDraw(canvas);
		//Sometimes it's possible to get draw call before any thing else so don't draw anything
		if(!gm.playerCreated)return;
		
		canvas.scale(scaleX, scaleY);
		synchronized (lock) {
			canvas.drawBitmap(background,0,0,null);
			
			
			// Screens are chosen in order: opening, room, waiting for a game, finished hand,
			// finished game, then the live table; each earlier one returns before the rest.
			if(initScr){
				canvas.drawText(gm.username,30,70,pt);
				if(gm.credit!=-1)canvas.drawText(gm.getString(R.string.credit)+" "+gm.credit,gamewid/2-margin*7,height/2-texHeg-margin*5,pt);
				canvas.drawText("Okey Online",gamewid/2-margin*9,height/2,pt);
				if(gm.myscore!=-1)canvas.drawText(gm.getString(R.string.myscore)+" "+gm.myscore,gamewid/2-margin*7-10,height-texHeg-margin*7,pt);
				if(gm.online!=-1)canvas.drawText(gm.getString(R.string.online)+" "+gm.online,gamewid/2-margin*9+10,height-texHeg-margin,pt);
				// pt is shared with later text, so its size is lowered only for the version line
				// and restored to ch/2 right after.
				pt.setTextSize(ch/4);
				canvas.drawText("Versiyon: "+gm.myVersion, 630, 430, pt);
				pt.setTextSize(ch/2);
				return;
			}
		
			if(gm.tableId==0){//we are in the room
				drawRoom(canvas);
				if(menuOn)drawMenu(canvas);
				return;
			}
			if(!gm.started){//we are in the game but it hasn't started yet
				canvas.drawText(gm.waiting()+gm.getString(R.string.waiting),gamewid/2-11*margin,height/2+margin,pt);
				if(gm.tableId>10000000){
					canvas.drawBitmap(oyunubaslat, 270, 300, null);
					canvas.drawText(gm.getString(R.string.startgame), 285, 337, pbtn);
				}
				if(gm.tableId>20000000 && gm.tableId<30000000 && gm.tableId==gm.privateTableId){
					canvas.drawBitmap(invite, 490, 115, null);
					canvas.drawText(gm.getString(R.string.invite), 503, 148, pbtn);
				}
				return;
			}
		
			if(gm.handFinished){//hand finished
				Checker che;
				for(int i=0;i<14;i++){
					if(gm.finishedCheckers[i]==selected)continue;
					che=gm.finishedCheckers[i];
					// Lays the 14 finished checkers out in rows of 11: i=12 gives x=cw*(12%11)=cw
					// and row 12/11=1.
					drawChecker(cw*i%(cw*chsInRow), ch+2*margin+cw*i/(cw*chsInRow)*ch, che,canvas);
				}
				canvas.drawText(gm.getString(R.string.can_leave),5*margin,height-4*margin,pt);
				return;
			}
		
			if(gm.gameFinished){
				canvas.drawText(gm.names[1]+" "+gm.scores[0],gamewid/2-9*margin,height/2-13*margin+5*margin*1,pt);
				canvas.drawText(gm.names[2]+" "+gm.scores[1],gamewid/2-9*margin,height/2-13*margin+5*margin*2,pt);
				canvas.drawText(gm.names[3]+" "+gm.scores[2],gamewid/2-9*margin,height/2-13*margin+5*margin*3,pt);
				canvas.drawText(gm.names[4]+" "+gm.scores[3],gamewid/2-9*margin,height/2-13*margin+5*margin*4,pt);
				canvas.drawText(gm.getString(R.string.new_game_starting),gamewid/2-16*margin,height/2-13*margin+5*margin*5,pt);
				return;
			}
			if(gm.tableId>20000000 && gm.tableId<30000000 && gm.tableId==gm.privateTableId){
				canvas.drawBitmap(invite, 490, 115, null);
				canvas.drawText(gm.getString(R.string.invite), 503, 148, pbtn);
			}
			//remaining seconds of the turn
			int ind=(int)((gm.waitingTime-1000)/1000)-(int)(System.currentTimeMillis()-gm.pingTime)/1000;
			canvas.drawText(""+(ind<0?0:ind),gamewid/2-margin,height/2-ch-2*margin,pscr);
			//rack
			canvas.drawBitmap(istaka,null,istR,null);
			//cards on hand (left,bottom)
			for(Integer i : gm.hand.keySet()){
				Checker che=gm.hand.get(i);
				// cw*i%(cw*11) equals cw*(i%11) and i*cw/(cw*11) equals i/11, so key 13 goes to
				// column 2 of the second row; the held checker is skipped here and drawn at the
				// finger.
				if(che!=selected && che!=null)drawChecker(cw*i%(cw*chsInRow)+margin, height-2*ch+i*cw/(cw*chsInRow)*ch-texHeg, che, canvas);
			}
			//silence
			int ind3=(gm.me+1)%4;if(ind3==0)ind3=4;
			canvas.drawBitmap(silList[gm.silenceList[ind3]], gamewid-cw-margin*4.5f, height-ch*2-ch-margin-ch-margin*2, null);
			ind3=(gm.me+2)%4;if(ind3==0)ind3=4;
			canvas.drawBitmap(silList[gm.silenceList[ind3]], cw+margin*1f, height-ch*2-ch-margin-ch-margin*2, null);
			ind3=(gm.me+3)%4;if(ind3==0)ind3=4;
			canvas.drawBitmap(silList[gm.silenceList[ind3]], cw+margin*2f, height-ch*2-ch-margin*2, null);

			
			// Seat of the player to move relative to this player: 0 self, 1 next, 2 across, 3
			// previous; each gets an arrow at its corner.
			int turnIndex=(gm.turn-gm.me+4)%4;
			//right own
			if(turnIndex==0)canvas.drawBitmap(sagok, gamewid-cw-margin*8, height-ch*2-ch-margin*2, null);
			//right next
			else if(turnIndex==1)canvas.drawBitmap(sagok, gamewid-cw-margin*8, height-ch*2-ch-margin-ch-margin*2, null);
			//left next
			else if(turnIndex==2)canvas.drawBitmap(solok, cw+margin*3, height-ch*2-ch-margin-ch-margin*2, null);
			//left prev
			else if(turnIndex==3)canvas.drawBitmap(solok, cw+margin*3, height-ch*2-ch-margin*2, null);

			//thrown checker slots
			canvas.drawRect(gamewid-margin-cw, height-ch*2-margin-ch-texHeg, gamewid-margin, height-ch*2-margin-texHeg, pt);
			canvas.drawRect(gamewid-margin-cw, height-ch*2-margin-ch-margin-ch-texHeg, gamewid-margin, height-ch*2-margin-ch-margin-texHeg, pt);
			canvas.drawRect(margin, height-ch*2-margin-ch-margin-ch-texHeg, margin+cw, height-ch*2-margin-ch-margin-texHeg, pt);
			canvas.drawRect(margin, height-ch*2-margin-ch-texHeg, margin+cw, height-ch*2-margin-texHeg, pt);
			
			//my scores
			Player p=playersData.get(gm.names[gm.me]);
			canvas.drawText(""+gm.myscore,gamewid-cw-margin*3,height-ch*2-ch-margin*2,pscr);
			//i+1 scores
			int ind2=(gm.me+1);
			// Seat numbers wrap past 4 back to 1: me=4 gives 5, then 5%4=1.
			if(ind2>4)ind2=(gm.me+1)%4;
			p=playersData.get(gm.names[ind2]);
			if(p!=null)canvas.drawText(""+p.points,gamewid-cw-margin*3-15,height-ch*2-ch-margin-ch-margin*2-3,pscr);
			//i+2 scores
			ind2=(gm.me+2);
			if(ind2>4)ind2=(gm.me+2)%4;
			p=playersData.get(gm.names[ind2]);
			if(p!=null)canvas.drawText(""+p.points,cw+margin,height-ch*2-ch-margin-ch-margin*2-3,pscr);
			//i+3 scores
			ind2=(gm.me+3);
			if(ind2>4)ind2=(gm.me+3)%4;
			p=playersData.get(gm.names[ind2]);
			if(p!=null)canvas.drawText(""+p.points,cw+margin,height-ch*2-ch-margin*2-3,pscr);
			
			//Write the names
			String name1=gm.names[gm.me];
			ind2=(gm.me+1);
			if(ind2>4)ind2=(gm.me+1)%4;
			String name2=gm.names[ind2];
			pscr.getTextBounds(name1,0,name1.length(),bnd1);
			pscr.getTextBounds(name2,0,name2.length(),bnd2);
			canvas.drawText(name1,710-bnd1.width(), height-ch*2-margin*4,pscr);
			canvas.drawText(name2,710-bnd2.width(), height-ch*2-ch-margin*5,pscr);
			ind2=(gm.me+2);
			if(ind2>4)ind2=(gm.me+2)%4;
			canvas.drawText(gm.names[ind2], cw+margin, height-ch*2-ch-margin*5,pscr);
			ind2=(gm.me+3);
			if(ind2>4)ind2=(gm.me+3)%4;
			canvas.drawText(gm.names[ind2], cw+margin, height-ch*2-margin*4,pscr);
			//table
			drawChecker(gamewid/2+margin/2, height/2-ch-margin, emptyCh, canvas);
			canvas.drawText(""+gm.checkersOnTable,gamewid/2+margin,height/2-0.3f*ch-margin,pt);
			//indicated
			if(gm.indicator!=null)drawChecker(gamewid/2-margin/2-cw, height/2-ch-margin, gm.indicator, canvas);
			//thrown right own (right, bottom)
			ArrayList<Checker> t=null;
			if((t=gm.throwns.get(0)).size()>0)drawChecker(gamewid-margin-cw, height-ch*2-margin-ch-texHeg, t.get(0),canvas);
			//thrown right next (right, upper)
			if((t=gm.throwns.get(1)).size()>0)drawChecker(gamewid-margin-cw, height-ch*2-margin-ch-margin-ch-texHeg, t.get(0),canvas);
			//thrown left next (left, upper)
			if((t=gm.throwns.get(2)).size()>0)drawChecker(margin, height-ch*2-margin-ch-margin-ch-texHeg, t.get(0),canvas);
			
			//thrown left own (left, bottom)
			if((t=gm.throwns.get(3)).size()>1){
				drawChecker(margin, height-ch*2-margin-ch-texHeg, t.get(1),canvas);
				if(state!=LEFT_SELECTED)drawChecker(margin, height-ch*2-margin-ch-texHeg, t.get(0),canvas);
			}else if(t.size()==1){
				if(state!=LEFT_SELECTED)drawChecker(margin, height-ch*2-margin-ch-texHeg, t.get(0),canvas);
			}
			
			canvas.drawBitmap(bubble, 199, 107, null);
			if(gm.chatOn){
				canvas.drawRect(0, 80, 800, 400, alpaint);
			}
			canvas.drawBitmap(menu, 671, 437, null);
			//drawing the checker following the finger
			if(selected!=null)drawChecker(sx-cw/2, sy-ch, selected,canvas);
			if(menuOn)drawMenu(canvas);
		}
	}
	public void drawMenu(Canvas canvas){
		// Two columns at x 40 and 390, rows 55 apart from y 110, matching the cells findMenuIndex
		// computes from (15,70).
		canvas.drawBitmap(menuBack, 15, 70, null);
		canvas.drawText(gm.getString(R.string.goto_room), 40, 110, pMenu);
		canvas.drawText(gm.getString(R.string.credit50), 390, 110, pMenu);
		canvas.drawText(gm.getString(R.string.credits1000), 40, 165, pMenu);
		canvas.drawText(gm.getString(R.string.transfer), 390, 165, pMenu);
		canvas.drawText(gm.getString(R.string.remove_ad_menu), 40, 220, pMenu);
		canvas.drawText(gm.getString(R.string.change_name_menu), 390, 220, pMenu);
		canvas.drawText(gm.getString(R.string.lowerscore), 40, 275, pMenu);
		canvas.drawText(gm.getString(R.string.special_name_cr), 390, 275, pMenu);
		canvas.drawText(gm.getString(R.string.share_menu), 40, 330, pMenu);
		canvas.drawText(gm.getString(R.string.new_game), 390, 330, pMenu);
		
		if(gm.sound==0){
			canvas.drawText(gm.getString(R.string.soundon), 40, 385, pMenu);
		}else{
			canvas.drawText(gm.getString(R.string.soundoff), 40, 385, pMenu);
		}
		if(gm.chat==0){
			canvas.drawText(gm.getString(R.string.chaton), 390, 385, pMenu);
		}else{
			canvas.drawText(gm.getString(R.string.chatoff), 390, 385, pMenu);
		}
		canvas.drawText(gm.getString(R.string.ntfmenu), 40, 440, pMenu);
		// Theme number is shown 1-based.
		canvas.drawText(gm.getString(R.string.thememenuitem)+" "+(ctx.theme+1), 390, 440, pMenu);
	}
	void drawRoom(Canvas canvas){
		if(playersData==null)return;
		// The scrollable extent is the list height beyond the screen, and the handle position
		// gives a fraction of it. With 40 players, btheg=50, adHeg=75: nLines=30,
		// extent=1500-480+75+50=1145; the handle at 75 gives 0, at 405 gives 330/330 of 1145.
		int nLines=(playersData.size()+21)/2;
		translate=nLines*btheg-height+adHeg+1*btheg;
		if(translate<0)translate=0;
		translate=((cursor-adHeg)/(height-3*btheg))*translate;
		if(selectedIndex==0)canvas.drawBitmap(oyna2, null, new RectF(0, adHeg-translate, btwid, adHeg+btheg-translate), null);
		else  canvas.drawBitmap(oyna1, null, new RectF(0, adHeg-translate, btwid, adHeg+btheg-translate), null);
		if(selectedIndex==1)canvas.drawBitmap(yenile2, null, new RectF(btwid, adHeg-translate, btwid+btwid, adHeg+btheg-translate), null);
		else canvas.drawBitmap(yenile1, null, new RectF(btwid, adHeg-translate, btwid+btwid, adHeg+btheg-translate), null);
		canvas.drawBitmap(ozelmasa, null, new RectF(0,adHeg-translate+btheg,btwid,adHeg-translate+btheg+btheg), null);
		canvas.drawText(gm.getString(R.string.privatetable),100,adHeg+btheg+2.3f*margin-translate,pbtn);
		canvas.drawBitmap(serimasa, null, new RectF(btwid,adHeg-translate+btheg,btwid+btwid,adHeg-translate+btheg+btheg), null);
		canvas.drawText(gm.getString(R.string.fasttable),100+btwid,adHeg+btheg+2.3f*margin-translate,pbtn);
		RectF rF=new RectF();int i=4;
		for(String nm : nameList){
			Player p=playersData.get(nm);
			Bitmap bit=otur3;
			if(p.status==IN_GAME_AVL){
				if(selectedIndex==i)bit=otur2;
				else bit=otur1;
			}else if(p.status==IN_FASTGAME_AVL){
				bit=otur4;
			}else if(p.status==IN_PRIVATEGAME_AVL){
				bit=otur5;
			}
			
			// Player i takes column i%2 and row i/2, the inverse of findNameIndex, so index 4 is
			// the first row under the two button rows.
			rF.left=(i%2)*btwid;
			rF.top=adHeg+(i/2)*btheg-translate;
			rF.right=(i%2)*btwid+btwid;
			rF.bottom=adHeg+(i/2)*btheg-translate+btheg;
			canvas.drawBitmap(bit, null, rF, null);
			
			if(p.status==IN_PRIVATEGAME_AVL)canvas.drawText(p.viewStr, (i%2)*btwid+margin/2, adHeg+(i/2)*btheg+2.3f*margin-translate+1, pw);
			else canvas.drawText(p.viewStr, (i%2)*btwid+margin/2, adHeg+(i/2)*btheg+2.3f*margin-translate+1, pbtn);
			i++;
		}
		rF.left=gamewid-cursorWid;
		rF.top=cursor-2*margin;
		rF.right=gamewid;
		rF.bottom=cursor+2*margin;
		canvas.drawBitmap(scroll, null, rF, null);
		canvas.drawBitmap(kredial, 3, 5, null);
		canvas.drawBitmap(menu, 671, 437, null);
		if(gm.isThereNews)canvas.drawBitmap(newsImg, 650, 5, null);
	}
	/*
	 * @x,@y    x ve y koordinatlari
	 * @che		cizilecek tas
	 * @canvas	cizimin yapilacag surface (board olabilir, üzerinde parmakla tutulan tas olabilir)
	 * */
	void drawChecker(float x, float y, Checker che, Canvas canvas) {
		Rect rF;
		// Number 0 takes row 4 of the sheet, column 1 when index is 0 and column 0 otherwise;
		// other checkers take column no-1 and row color-1. The cw×ch cell is drawn with its
		// top-left at (x,y).
		if(che.no==0){
			if(che.index==0)rF=new Rect(cw, 4*ch, 2*cw, 5*ch);
			else rF=new Rect(0, 4*ch, cw, 5*ch);
			
		}else{
			rF=new Rect((che.no-1)*cw,(che.color-1)*ch,che.no*cw,che.color*ch);
		}
		RectF dRF=new RectF(x,y,x+cw,y+ch);
		canvas.drawBitmap(stones, rF, dRF, pw);
	}
	public int findPlace(int x,int y){
		int i=-1;
		//hand
		if(y>height-2*ch-texHeg && y<height-texHeg && x<margin+chsInRow*cw){
			x-=margin;
			y+=texHeg-height+ch*2;
			int row=y/ch;
			i=row*chsInRow+x/cw;
			side=x%cw>cw/2?1:0;
			return i;
		} //table
		else if(isin(x,y,gamewid/2+margin/2,height/2-ch-margin))return 22;
		else if(isin(x,y,gamewid-margin-cw, height-2*ch-margin-ch-texHeg))return 23;
		else if(isin(x,y, gamewid-margin-cw, height-2*ch-margin-ch-margin-ch-texHeg))return 24;
		else if(isin(x,y,margin, height-2*ch-margin-ch-margin-ch-texHeg))return 25;
		else if(isin(x,y,margin, height-2*ch-margin-ch-texHeg))return 26;
		else if(isin(x,y,gamewid-cw-4.5f*margin, height-2*ch-ch-margin-ch-margin*2, silwid, silwid))return 27;
		else if(isin(x,y,cw+1.3f*margin, height-2*ch-ch-margin-ch-margin*2, silwid, silwid))return 28;
		else if(isin(x,y,cw+2.3f*margin, height-2*ch-ch-margin*2, silwid, silwid))return 29;
		else if(isin(x,y,gamewid/2-margin/2-cw, height/2-ch-margin))return 30;
		else if(isin(x,y, 200,110,90,90))return 31;
		else if(isin(x,y,670,435,130,50))return 32;
		return i;
	}
	public boolean isin(int x,int y,int cx,int cy){
		// Box of one tile, cw by ch, with its top-left at (cx,cy), edges included.
		return isbtw(x, cx, cx+cw)&&isbtw(y, cy, cy+ch);
	}
	public boolean isin(int x,int y,float cx,float cy,int width,int height){
		return isbtw(x, cx, cx+width)&&isbtw(y, cy, cy+height);
	}
	public static boolean isbtw(float a,float b,float c){
		// Inclusive at both ends and independent of which bound is larger, so a reversed range
		// still matches.
		return a>=b&&a<=c || a<=b&&a>=c;
	}
	
	int findMenuIndex(float x,float y){
		// Cells are 350 wide and 55 tall from (15,70), two per row: a tap at (400,230) gives a=1,
		// b=2, index 5, the change-name item.
		int a=(int)((x-15)/(350));
		int b=(int)((y-70)/(55));
		return b*2+a;
	}
}
