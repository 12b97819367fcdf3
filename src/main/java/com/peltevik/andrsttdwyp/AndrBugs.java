/*
 * Runs a full-screen animation: a splash bitmap with a blinking prompt until the first tap, then a
 * fading image with thirty sprites that steer toward targets. A Runnable on the main looper calls
 * corre every 50 ms while running and invalidates the view, whose onDraw reads the same fields.
 * The touch listener, the tick and drawing all run on the main thread and share esrun, the cfly
 * array and the bitmaps. onCreate builds the bitmaps, paints, the cala rect and the sprites before
 * it posts the first tick. The running flag survives recreation through the saved-instance bundle.
 */
package com.peltevik.andrsttdwyp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class AndrBugs extends Activity {
	public class Andrsttdwypview extends View {
		public Andrsttdwypview(Context context) {
			super(context);
		}

		/**
		 * Blink counter for the prompt: values 0 to 3 draw the text and 4 resets without drawing,
		 * so the prompt shows on four of every five draws.
		 */
		int mii=0;
		@Override
		protected void onDraw(Canvas canvas) {
			if ((!esrun)) canvas.drawBitmap(mbm, 0, 0, paint);
			if ((!esrun))
				if (mii<4){
					String mstr3 = getString(R.string.mstr3);
					float w3 = paint.measureText(mstr3);
					canvas.drawText(mstr3, (xmax - w3) / 2, (ymax / 2) + (escalay*50), paint);
					mii++;
				}else mii=0;
			if ((esrun)) {
				// The faded copy is stretched into cala, so its on-screen size follows that rect
				// and not the bitmap's pixel size.
				canvas.drawBitmap(calaveramia, null, cala, paint);
				for (int i = 0; i < NUM_FLY; i++)
					mfly[i].pinta(canvas, i);
			}

		}
	};
	String mversion = "Version 1.9";
	Andrsttdwypview myview;
	/**
	 * cuentacala swings between 0 and 1000 in steps of deltacala, and sacacala counts ticks
	 * between alpha refreshes of the faded image.
	 */
	int cuentacala=0,deltacala=1,sacacala=0;

	/**
	 * Keeps the sceen on.
	 */
	private PowerManager.WakeLock mWakeLock;
	Canvas mCanvas;
	Bitmap mbm;
	Paint paint;
	Paint paint1;

	float escalax,escalay, xmax, ymax;

	/**
	 * The main looper puts corre, onDraw and the touch handler on one thread, so they never
	 * interleave while they read and write the shared fields.
	 */
	final Handler handler = new Handler(Looper.getMainLooper());
	Runnable tick;

	Bitmap[] mosca = new Bitmap[2];
	Bitmap[] bicho1 = new Bitmap[2];
	Bitmap[] bicho4 = new Bitmap[2];
	Bitmap[] bichon = new Bitmap[2];
	Bitmap calavera,calaveramia;
	Rect cala;
	final int NUM_FLY = 30;
	cfly[] mfly = new cfly[NUM_FLY];

	final float speed = -2.0f;

	boolean esrun = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A saved true flag skips the splash after recreation, but the sprites are still placed at
		// new random spots below.
		if (savedInstanceState == null) {
			esrun=false;
		} else {
			esrun=savedInstanceState.getBoolean("mystatus");
		}

		myview=new Andrsttdwypview(this);
		myview.setBackgroundColor(Color.TRANSPARENT);
		setContentView(myview);
		
		final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName());

		xmax = getResources().getDisplayMetrics().widthPixels;
		ymax = getResources().getDisplayMetrics().heightPixels;

		escalax = xmax / 600;
		escalay = ymax / 1100;
		// Scales are taken against a 600 by 1100 reference, with the axes swapped in landscape; a
		// 1080 by 1920 portrait screen gives escalax 1.8 and escalay about 1.745.
		if (xmax > ymax) {
			escalax = xmax / 1100;
			escalay = ymax / 600;
		} else {
			escalax = xmax / 600;
			escalay = ymax / 1100;
		}

		mbm = Bitmap.createBitmap((int) xmax, (int) ymax,Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mbm);
		// A translucent purple fill; the view's own background is transparent, so only this layer
		// tints the splash.
		mCanvas.drawColor(Color.argb(155, 50, 0, 150));

		paint = new Paint();
		paint.setColor(Color.rgb(255, 255, 155));
		paint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));
		paint.setTextSize(32 * escalax);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);

		paint1 = new Paint();
		paint1.setColor(Color.LTGRAY);
		paint1.setTextSize(32 * escalax);

		calavera=myloadbm(R.raw.bichon);
		calaveramia=Bitmap.createBitmap(calavera.getWidth(),calavera.getHeight(),Bitmap.Config.ARGB_8888);
		transpa(0);

		cala = new Rect();
		cala.left=(int) (xmax/4);
		cala.right=(int) (xmax-(xmax/4));
		// Keeps the image's aspect ratio in the middle half of the width: on a 1080 px wide screen
		// with a 200 by 100 bitmap, the rect is 540 wide and mmax is 270.
		int mmax=(int) ((xmax*0.5f)*(float)calavera.getHeight()/(float)calavera.getWidth());
		cala.top=(int) (ymax/2)-(mmax/2);
		cala.bottom=(int) (ymax/2)+(mmax/2);

		mosca[0] = myloadbm(R.raw.moscatarot) ;
		mosca[1] = myloadbm(R.raw.moscatarot01) ;
		bicho1[0] = myloadbm(R.raw.bicho1) ;
		bicho1[1] = myloadbm(R.raw.bicho2) ;
		bicho4[0] = myloadbm(R.raw.bicho4) ;
		bicho4[1] = myloadbm(R.raw.bicho42) ;
		bichon[0] = myloadbm(R.raw.bichon1) ;
		bichon[1] = myloadbm(R.raw.bichon2) ;

		mCanvas.drawText(getString(R.string.mstr1), (xmax / 3) - (escalax * 100) , (ymax / 2) - (escalay * 150), paint);
		mCanvas.drawText(getString(R.string.mstr2) + "...", (xmax / 3) - (escalax * 100), (ymax / 2) - (escalay * 110), paint);
		// The line and the dot mark the top-right corner, which the touch handler treats as the
		// close area.
		mCanvas.drawLine(xmax / 2, (ymax / 2) - (escalax * 150), xmax - (escalax * 25), (escalay * 25), paint);
		mCanvas.drawCircle(xmax - (escalax * 25), (escalay * 25), (escalax * 8), paint);

		String mstr = getString(R.string.app_name) + " " + mversion;
		float w3 = paint1.measureText(mstr);
		mCanvas.drawText(mstr, (xmax - w3) / 2, escalay * 30, paint1);
		w3 = paint1.measureText("(C) 2021 by Jane Doe");
		mCanvas.drawText("(C) 2021 by Jane Doe", (xmax - w3) / 2, escalay * 65, paint1);

		for (int i = 0; i < NUM_FLY; i++) {
			mfly[i] = new cfly();
			mfly[i].esok = 0;
			mfly[i].x = (xmax / 10) + ((float) Math.random() * xmax * 0.8f);
			mfly[i].y = (ymax / 10) + ((float) Math.random() * ymax * 0.8f);
			mfly[i].rot = (float) Math.random() * 180f;
			mfly[i].xtar = (float) Math.random() * xmax;
			mfly[i].ytar = (float) Math.random() * ymax;
			mfly[i].v = escalax * speed;
			// A d of 1000 makes corre's d > escalax test pass, so the first call to calcu always
			// runs; status 0 keeps the sprite hidden until corre activates it.
			mfly[i].d = 1000;
			mfly[i].status = 0;
			mfly[i].dado = 0;
			mfly[i].w2 = ((float) mosca[0].getWidth() / 6) * escalax;
			mfly[i].h2 = ((float) mosca[0].getHeight() / 6) * escalax;
		}

		myview.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				final float x2 = event.getX();
				final float y2 = event.getY();

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					// Close area: within 50 scaled units of the top and right edges.
					if ((y2 < (escalay * 50)) && (x2 > xmax - (escalax * 50))) {
						finish();
					}else{
						if (!esrun) {
							esrun = true;
						} else {
							// A new target only moves sprites whose d is still above escalax; a
							// sprite that is waiting after arrival keeps its countdown, and when
							// the countdown ends corre replaces the target with a random one.
							for (int i = 0; i < NUM_FLY; i++) {
								mfly[i].xtar = x2;
								mfly[i].ytar = y2;
							}
						}
					}
				}
				return true;
			}
		});

		// Every run, the first included, is posted to the main looper, then every 50 ms until
		// onDestroy.
		tick = new Runnable() {
			public void run() {
				if (esrun)
					corre();
				myview.invalidate();
				handler.postDelayed(this, 50);
			}
		};
		handler.post(tick);

	}

	public Bitmap myloadbm(int id) {
		Bitmap myout=null;
		InputStream minputstream;
		
		minputstream=this.getResources().openRawResource(id);
		try {
			// The stream is closed in finally whether or not decoding throws; an IOException from
			// close is ignored.
			myout=BitmapFactory.decodeStream(minputstream);
		} finally {
			try {
				minputstream.close();
			} catch (IOException e) {
	        }
		}
		return myout;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The timeout lets the screen lock lapse after 600000 ms even if onPause never comes.
		this.mWakeLock.acquire(600000); // 10 min;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// the lock may already have timed out
		if (this.mWakeLock.isHeld())
			this.mWakeLock.release();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the tick loop so it no longer posts itself.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("mystatus", esrun);
	}
	
	class cfly {
		float PI = (float) Math.PI;
		float rot,v,vx,vy,w2,h2;
		float x,y, d = 1000.0f,xtar,ytar;
		int esok = 0;
		/**
		 * vpatas counts down from rvpatas and the animation frame flips when it reaches 0, so at
		 * rvpatas 2 the frame changes every third step.
		 */
		int vpatas=0,rvpatas=2,iframe=0;
		int status=1,dado=0;
		RectF rr = new RectF(),oval = new RectF();

		public cfly() {

		}

		public void calcu() {
			if (status==1){
				if (vpatas>0){
					vpatas--;
				}else{
					vpatas=rvpatas;
				}

				vx = (float) (v * Math.cos(rot * PI / 180));
				vy = (float) (v * Math.sin(rot * PI / 180));

				// d is the distance divided by 25, capped at 16 escalax; at escalax 1.8 and 500 px
				// away d is 20, so the next step moves 20 px.
				d = (float) Math.sqrt(((x - xtar) * (x - xtar)) + ((y - ytar) * (y - ytar))) / 25;
				if (d > (escalax * 16)) d = (escalax*16);
				if (d > escalax) {
					x += vx;
					y += vy;

					// A sprite that crosses an edge is set back a full half-width inside, not just
					// to the edge.
					if (x > xmax - (w2/2)) x = xmax-w2;
					else if (x<(w2/2)) x=w2;
					if (y > ymax - (h2/2)) y = ymax-h2;
					else if (y<(h2/2)) y=h2;
					rvpatas=2;
					if (d<escalax*2)rvpatas=3;
					// v is negative, so the step follows the heading reversed; the speed shrinks
					// as the sprite nears its target.
					v = -d;
					// The turn is the cross product of the offset to the target with the heading
					// vector, divided by 10 and by escalax, so farther targets turn the sprite
					// harder.
					rot -= (float) (((x - xtar) * Math.sin(rot * PI / 180)) - ((y - ytar) * Math.cos(rot * PI / 180))) / 10 / escalax;
				} else {
					// Arrival starts a four-tick countdown in corre; three ticks are spent waiting
					// and the fourth picks a new random target.
					esok = 4;
				}
			}
		}

		public void pinta(Canvas canvas,int i) {
			if (status==1) {
				canvas.rotate(rot, x, y);
				rr.left=x-w2;
				rr.right=x+w2;
				rr.top=y-h2;
				rr.bottom=y+h2;

				// Indices 0 to 4 use bichon, 5 to 9 mosca, 10 to 19 bicho1 and 20 to 29 bicho4,
				// all drawn at the size taken from mosca.
				if (i<5)
					canvas.drawBitmap(bichon[iframe], null, rr, paint);
				else if (i<10)
					canvas.drawBitmap(mosca[iframe], null, rr, paint);
				else if (i<20)
					canvas.drawBitmap(bicho1[iframe], null, rr, paint);
				else
					canvas.drawBitmap(bicho4[iframe], null, rr, paint);

				// Rotating back restores the canvas for the next sprite.
				canvas.rotate(-rot, x, y);
			}
		}
	}

	public void corre() {
		// About one tick in ten activates a random index, which may already be active; a ranges
		// over 0 to 29.
		if ((Math.random()>0.9)){
			int a=(int) (Math.random()*NUM_FLY);
			mfly[a].status=1;
		}

		cuentacala+=deltacala;
		if (cuentacala>1000){
			cuentacala=1000;
			deltacala=-1;
		}else if (cuentacala<0){
			// After it falls to -1 the counter restarts at 1, so transpa's alpha stays between 0
			// and 100.
			cuentacala=1;
			deltacala=1;
		}
		sacacala++;
		// The alpha refresh runs once every 51 ticks, because the counter resets on reaching 51.
		if ((sacacala>50)){
			sacacala=0;
			transpa(cuentacala/10);
		}

		for (int i = 0; i < NUM_FLY; i++) {
			if (mfly[i].status==1){
				if ((mfly[i].xtar > 0) && (mfly[i].d > escalax))  {
					mfly[i].calcu();
					if (mfly[i].vpatas==0){
						mfly[i].iframe++;
						if (mfly[i].iframe>1){
							mfly[i].iframe=0;
						}
					}
				} else {
					if (mfly[i].esok > 1) {
						mfly[i].esok--;
					} else if (mfly[i].esok == 1) {
						mfly[i].esok = 0;
						mfly[i].xtar = (float) Math.random() * xmax;
						mfly[i].ytar = (float) Math.random() * ymax;
						// This speed only lasts for one step, since calcu sets v to -d after it
						// moves.
						mfly[i].v = escalax * speed / 2 + i / 2.0f;
						mfly[i].d = 1000;
					}
				}
			}
		}

		double ddd;
		float dww2=mfly[0].w2;
		for (int i = 0; i < NUM_FLY; i++) {
			if (mfly[i].status==1) {
				for (int j = i + 1; j < NUM_FLY; j++) {
					if (mfly[j].status==1) {
						ddd = Math.sqrt(((mfly[i].x - mfly[j].x) * (mfly[i].x - mfly[j].x)) + ((mfly[i].y - mfly[j].y) * (mfly[i].y - mfly[j].y)));

						// Each pass pushes the pair 1 px further apart on each axis, so the loop
						// ends; positions are not clamped to the screen afterwards.
						while ((float) ddd < dww2) {
							if (mfly[i].x > mfly[j].x) {
								mfly[i].x += 0.5f;
								mfly[j].x -= 0.5f;
							} else {
								mfly[i].x -= 0.5f;
								mfly[j].x += 0.5f;
							}

							if (mfly[i].y > mfly[j].y) {
								mfly[i].y += 0.5f;
								mfly[j].y -= 0.5f;
							} else {
								mfly[i].y -= 0.5f;
								mfly[j].y += 0.5f;
							}

							ddd = Math.sqrt(((mfly[i].x - mfly[j].x) * (mfly[i].x - mfly[j].x)) + ((mfly[i].y - mfly[j].y) * (mfly[i].y - mfly[j].y)));
						}
					}
				}
			}
		}
	}



	public void transpa(int mval){
		int width = calavera.getWidth();
		int height = calavera.getHeight();

		int pix[] = new int[width * height];
		calavera.getPixels(pix, 0, width, 0, 0, width, height);

		for (int i = 0; i < width * height; i++) {

			//get the color from the pixel
			int A;
			int B = pix[i] & 0xff;
			int G = (pix[i] >> 8) & 0xff;
			int R = (pix[i] >> 16) & 0xff;
			A = (pix[i] >> 24) & 0xff;
			// Only pixels that are not fully transparent take the new alpha, so the shape's
			// outline is kept.
			if (A != 0){
				A = mval;
			}
			// Multiplying by 256, 65536 and 16777216 equals shifting by 8, 16 and 24; an alpha
			// above 127 wraps into the sign bit with the same bits as a shift.
			pix[i] = B | (G * 256) | (R * 65536) | (A * 16777216);

		}

		calaveramia.setPixels(pix, 0, width, 0, 0, width, height);
	}

}
