/*
 * Animates rain drops over a background picture as an Android live wallpaper. The service
 * registers an orientation sensor listener that stores a tilt value, and each engine reads the
 * settings into fields of the service: frame rate, rain amount, background, transparency. The
 * engine's drawFrame is the loop. It locks the canvas, lets MoreRain spawn drops, advances them
 * through the RainDrop model, paints the background, overlay and tilted drops in drawRain, and
 * adds drops under a dragging finger. It then reposts itself through the Handler while the
 * wallpaper is visible. The settings must be loaded before the first frame, and clearing resized
 * makes the next frame reload and rescale the background.
 */
package com.zenmetra.liverain;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.List;
import java.util.Random;

/**
 * Fields here are shared by every engine this service creates, so settings, tilt, touch and the
 * background bitmap are common to preview and home screen engines.
 */
public class RainLiveWallpaper extends WallpaperService {

	/**
	 * Built without a looper argument, so posted frames run on the looper of the thread that
	 * creates the service.
	 */
	private final Handler mHandler = new Handler();
	private Bitmap rainsmall,rainmed,rainbig,rainanim,rainstatic1,rainstatic2,rainstatic3,rainstatic4,rainstatic5,bg,Rainbg;
	private final boolean MISTY = false;
	public Paint mRainPaint;
	private final int MAX_DROPS = 200;
	/**
	 * A value of -1 in either touch field means no drag is active; drawTouchPoint acts only when
	 * both are zero or more.
	 */
	private float mTouchX = -1;
	private float mTouchY = -1;
	/**
	 * Stepped once per frame by chooseBG through 1, 2, 3, 0.
	 */
	private int bgcycle = 0;
	/**
	 * Threshold out of 100: a drop spawns in a frame only when nextInt(100) exceeds it, so 70
	 * leaves 29 of 100 values (71 to 99).
	 */
	private int RAIN_AMT = 70;
	/**
	 * Negated roll from the sensor; drawRain adds it, divided per drop type, to each drop's x
	 * every frame.
	 */
	public float tiltglbl;
	private String imageBg;
	private SensorManager mgr = null; 
	private float prevOrientation = 0;
	private float prevTilt = 0;
	/**
	 * While false, the next drawRain reloads the background and scales it to the canvas.
	 */
	private boolean resized = false;

	public static final String SHARED_PREFS_NAME = "rain_settingskey";
	private boolean USE_CUSTOM;
	private int FRAMES_PER_SECOND,BG_CHOICE,TRANS_CHOICE;
	private boolean ANIM_BG;
	private SharedPreferences mPrefs;


	 private SensorEventListener listener = new SensorEventListener() {

		    @Override
		    public void onSensorChanged(SensorEvent sensorEvent) {

		        if (sensorEvent.sensor.getType() == Sensor.TYPE_ORIENTATION) {

		           float orientation = sensorEvent.values[0];
		           float tilt = sensorEvent.values[2];

		           // Work is done only when the roll changes; when azimuth is exactly 0 the tilt
		           // is not applied, yet both previous values are still stored.
		           if(prevTilt != tilt){
		        	   
		        	   if(orientation > 0)
		        		   tiltglbl = -tilt;
				
		           
		           prevOrientation =  sensorEvent.values[0];
		           prevTilt = sensorEvent.values[2];

		           }
		        }

		    }

		    @Override
		    public void onAccuracyChanged(Sensor sensor, int accuracy) {
		        // do nothing
		    }

		};

	/*
	 * Registers the orientation sensor used to tilt the drops and sets up
	 * the paint for the animated rain overlay.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		
		mgr = (SensorManager) this.getSystemService(SENSOR_SERVICE);  
        // Registered once per service and removed in onDestroy, so all engines share the same
        // tilt.
        mgr.registerListener(listener, mgr.getDefaultSensor(Sensor.TYPE_ORIENTATION),  SensorManager.SENSOR_DELAY_UI);

		mRainPaint = new Paint();
		// Overwritten by the transparency setting as soon as an engine loads its preferences.
		mRainPaint.setAlpha(50);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mgr.unregisterListener(listener);
	}
	@Override
	public Engine onCreateEngine() {
		return new CubeEngine();
	}

	class CubeEngine extends Engine implements  SharedPreferences.OnSharedPreferenceChangeListener {

		/**
		 * Owns the drop list; updateRain moves the drops each frame and getRain hands the same
		 * list to drawing.
		 */
		private final RainDrop rmodel = new RainDrop();
		Bitmap rainsmall = BitmapFactory.decodeResource(getResources(),
				R.drawable.rainsmall);
		Bitmap rainmed = BitmapFactory.decodeResource(getResources(),
				R.drawable.rainmed);
		Bitmap rainbig = BitmapFactory.decodeResource(getResources(),
				R.drawable.rainbig);

		Bitmap rainanim = BitmapFactory.decodeResource(getResources(),
				R.drawable.rainmoves);

		Bitmap rainstatic1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.rain1);
		Bitmap rainstatic2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.rain2);
		Bitmap rainstatic3 = BitmapFactory.decodeResource(getResources(),
				R.drawable.rain3);
		Bitmap rainstatic4 = BitmapFactory.decodeResource(getResources(),
				R.drawable.rain4);
		Bitmap rainstatic5 = BitmapFactory.decodeResource(getResources(),
				R.drawable.rain5);
		

		/**
		 * Outside preview cvwidth is twice the screen width, so background and spawned drops cover
		 * the scrolled area.
		 */
		int cvheight, cvwidth;// We grab our canvas height and width
		int offsetY, offsetX, bgOffsetX,visibleWidth,ScreenWidth;
		
		//Set our random generator
		private Random generator;
		int OffsetXScreen;
		float currentScreen;
		float numberScreens;
		private boolean mVisible;
		Bitmap Rainbg = BitmapFactory.decodeResource(getResources(),
				R.drawable.rainbg1);
		
		private final Runnable mDrawRain = new Runnable() {
			public void run() {
				drawFrame();
			}
		};

		private SharedPreferences mPrefs;

		CubeEngine() {
			mPrefs = RainLiveWallpaper.this.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
			mPrefs.registerOnSharedPreferenceChangeListener(this);
			// A null key loads every setting once, so FRAMES_PER_SECOND is set before drawFrame
			// divides by it.
			onSharedPreferenceChanged(mPrefs, null);
		}


		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

			// The list preferences are stored as strings and parsed here; a non-numeric value
			// would throw NumberFormatException.
			FRAMES_PER_SECOND = Integer.parseInt(prefs.getString("rain_fps","15"));
			ANIM_BG = prefs.getBoolean("anim_bg", true); //TRUE
			RAIN_AMT = Integer.parseInt(prefs.getString("rain_amt", "70")); //70
			BG_CHOICE = Integer.parseInt(prefs.getString("bgchoice","1"));
			USE_CUSTOM = prefs.getBoolean("use_custom", false); 
			imageBg = prefs.getString("image_custom", "Bad Image");
			TRANS_CHOICE = Integer.parseInt(prefs.getString("transchoice","3"));

			if(USE_CUSTOM  && imageBg != "Bad Image" ){

				getBackground();

			}

			// The chosen background also stands in while there is none yet or the own picture fails to decode.
			if (!USE_CUSTOM || bg == null){

				// A BG_CHOICE outside 1 to 7 leaves bg as it was.
				if (BG_CHOICE == 1)
					bg = BitmapFactory.decodeResource(getResources(),
							R.drawable.londonnone);
				if (BG_CHOICE == 2)
					bg = 	BitmapFactory.decodeResource(getResources(),
							R.drawable.beachnone);
				if (BG_CHOICE == 3)
					bg = 	BitmapFactory.decodeResource(getResources(),
							R.drawable.palmnone);
				if (BG_CHOICE == 4)
					bg = 	BitmapFactory.decodeResource(getResources(),
							R.drawable.lizardnone);
				if (BG_CHOICE == 5)
					bg = 	BitmapFactory.decodeResource(getResources(),
							R.drawable.parisnone);
				if (BG_CHOICE == 6)
					bg = BitmapFactory.decodeResource(getResources(),
							R.drawable.rainbownone);	
				if (BG_CHOICE == 7)
					bg = BitmapFactory.decodeResource(getResources(),
							R.drawable.colorsnone);

			}
			// The next drawRain scales the new background to the canvas.
			resized = false;
			
			// Transparency choices 1 to 5 map to alpha 25, 65, 128, 190 and 255; any other value
			// keeps the previous alpha.
			if (TRANS_CHOICE == 1)
				mRainPaint.setAlpha(25);
			if (TRANS_CHOICE == 2)
				mRainPaint.setAlpha(65);
			if (TRANS_CHOICE == 3)
				mRainPaint.setAlpha(128);
			if (TRANS_CHOICE == 4)
				mRainPaint.setAlpha(190);
			if (TRANS_CHOICE == 5)
				mRainPaint.setAlpha(255);

		}
		
		/**
		 * Recycles the old picture first; if the file cannot be decoded bg becomes null, which
		 * makes the callers fall back to a stock background.
		 */
		void getBackground(){
			

			Log.d("IMAGE SEL","Setting Custom BG");
			if (bg != null)
	    	  bg.recycle();
	      bg = BitmapFactory.decodeFile(imageBg);	

		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);

			setTouchEventsEnabled(true);

		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
			// Removing the pending frame on this same thread keeps a queued drawFrame from running
			// after the engine is torn down.
			mHandler.removeCallbacks(mDrawRain);

			if (rainsmall != null) {
				rainsmall.recycle();
			}
			if (rainmed != null) {
				rainmed.recycle();
			}
			if (rainbig != null) {
				rainbig.recycle();
			}
			if (rainstatic1 != null) {
				rainstatic1.recycle();
			}


		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			// One direct draw restarts the loop, since drawFrame reposts itself while mVisible is
			// true.
			if (visible) {
				drawFrame();

			} else {
				mHandler.removeCallbacks(mDrawRain);
			}

		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			cvheight = height;
			
			// Example: a 480 px wide home screen gives a 960 px drawing width, while the preview
			// keeps 480.
			if(isPreview())
				cvwidth = width;
			else
			    cvwidth = width * 2;
			
			visibleWidth = width;
			ScreenWidth = width * 2 ;
			
			resized = false;
			drawFrame();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Clearing mVisible stops drawFrame from posting another frame.
			mVisible = false;
			mHandler.removeCallbacks(mDrawRain);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			// drawRain treats -bgOffsetX to -bgOffsetX + visibleWidth as the visible window in
			// wallpaper coordinates.
			bgOffsetX = xPixelOffset;
			offsetY = yPixelOffset;
			// Example: an xOffsetStep of 0.25 gives 1 / 0.25 + 1 = 5 screens.
			numberScreens = 1 /xOffsetStep +1;
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);

		}
		@Override
		public void onTouchEvent(MotionEvent event) {
			// Only drags count; a down, up or any other action clears the point, so a plain tap
			// adds no drops.
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				mTouchX = event.getX();
				mTouchY = event.getY();
			} else {
				mTouchX = -1;
				mTouchY = -1;
			}
			super.onTouchEvent(event);
		}

		/**
		 * Runs one frame: spawn, advance, paint, touch drops. The finally block unlocks the canvas
		 * even if drawing throws.
		 */
		void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				c = holder.lockCanvas();
				if (c != null) {
					//Draw the rain
					MoreRain(c);
					rmodel.updateRain(c.getHeight());
					drawRain(c);
					drawTouchPoint(c);

				}
			} finally {
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}

			// Removing before posting keeps at most one pending frame, even when drawFrame is also
			// called from onVisibilityChanged or onSurfaceChanged.
			mHandler.removeCallbacks(mDrawRain);
			if (mVisible) {
				// Integer division: 15 fps gives a 66 ms delay.
				mHandler.postDelayed(mDrawRain, 1000 / FRAMES_PER_SECOND);
			}
		}

		void MoreRain(Canvas c) {
			/*
			 * if we're over 160, then every new drop becomes the animated
			 * type instead of the one picked at random.
			 */
			generator= new Random();
			float driprate = 2.0F;
			float x = 0.0F;
			float y = 0.0F;

			x = generator.nextFloat() * cvwidth;
			// y falls between -20 and the canvas height minus 20.
			y = generator.nextFloat() * c.getHeight() - 20F;

			int num_total_drops = rmodel.getRain().size();
			// nextInt(8) yields types 0 to 7. Types 0 to 4 keep the default driprate of 2 unless
			// their case below changes it.
			int droptype = generator.nextInt(8);
			if (num_total_drops < MAX_DROPS) {
				int morerain = generator.nextInt(100);

				if (morerain > RAIN_AMT) {
					switch (droptype) {
					default:
						break;

					case 4:
						driprate = 4F;
						break;

					case 5:
						driprate = 5F;
						break;

					case 6:
						// Gives a rate between 3 and 9.
						driprate = generator.nextFloat() * 6F + 3F;
						break;

					case 7:
						driprate = generator.nextFloat() * 10F + 3F;
						break;

					case 8:
						driprate = generator.nextFloat() * 15F + 7F;
						break;

					}
					// A big drop brings three type 0 companions: one between x-25 and x+15, two
					// between x+15 and x+55, each up to 80 px below y.
					if (droptype == 7) {
						rmodel.addRain(
								(x - generator.nextFloat() * 40F + 15F),
								y + generator.nextFloat() * 80F, 0, 0F);
						
						rmodel.addRain(
								x + 15F + generator.nextFloat() * 40F, y
										+ generator.nextFloat() * 80F, 0, 0F);
						
						rmodel.addRain(
								x + 15F + generator.nextFloat() * 40F, y
										+ generator.nextFloat() * 80F, 0, 0F);
					}
					
					if (droptype == 8) {
						rmodel.addRain(
								(x - generator.nextFloat() * 40F + 15F),
								y + generator.nextFloat() * 80F, 0, 0F);
						
						rmodel.addRain(
								x + 15F + generator.nextFloat() * 40F, y
										+ generator.nextFloat() * 80F, 0, 0F);
						
						rmodel.addRain(
								x + 15F + generator.nextFloat() * 40F, y
										+ generator.nextFloat() * 80F, 0, 0F);
						
						
						rmodel.addRain(
								(x - generator.nextFloat() * 40F + 15F),
								y + generator.nextFloat() * 80F, 0, 0F);
						
						rmodel.addRain(
								x + 15F + generator.nextFloat() * 40F, y
										+ generator.nextFloat() * 80F, 0, 0F);
					}
					
					// This check runs after the companions were added, so only the main drop
					// becomes type 8.
					if (num_total_drops >= 160) {
						droptype = 8;
						driprate = 8F;
					}
					// The cap is checked before spawning, so companions can overshoot it: 199
					// drops plus three companions plus this one gives 203.
					rmodel.addRain(x, y, droptype, driprate);
				}
			}
		}

		void drawRain(Canvas c) {
			c.save();
			int cwidth = c.getWidth();
			int cheight = c.getHeight();
			
			// Cycles the overlay image each frame when animation is on.
			if(ANIM_BG)
				chooseBG();
			
			// Reloading the source before scaling means repeated size changes never scale an
			// already scaled copy.
			if(bg != null)
				if(!resized){
					
					if(USE_CUSTOM  && imageBg != "Bad Image" ){
						
						getBackground();
						
					}
					
					if (!USE_CUSTOM || bg == null){

						if (BG_CHOICE == 1)
							bg = BitmapFactory.decodeResource(getResources(),
									R.drawable.londonnone);
						if (BG_CHOICE == 2)
							bg = 	BitmapFactory.decodeResource(getResources(),
									R.drawable.beachnone);
						if (BG_CHOICE == 3)
							bg = 	BitmapFactory.decodeResource(getResources(),
									R.drawable.palmnone);
						if (BG_CHOICE == 4)
							bg = 	BitmapFactory.decodeResource(getResources(),
									R.drawable.lizardnone);
						if (BG_CHOICE == 5)
							bg = 	BitmapFactory.decodeResource(getResources(),
									R.drawable.parisnone);
						if (BG_CHOICE == 6)
							bg = BitmapFactory.decodeResource(getResources(),
									R.drawable.rainbownone);	
						if (BG_CHOICE == 7)
							bg = BitmapFactory.decodeResource(getResources(),
									R.drawable.colorsnone);

					}

						// Portrait scales to the full drawing area, for example 960×800; landscape
						// uses 1.2 times the visible width, for example 800 gives 960.
						if(cwidth < cheight)
							bg = Bitmap.createScaledBitmap(bg, cvwidth, cvheight, true);
						else
							bg = Bitmap.createScaledBitmap(bg,Math.round(visibleWidth * 1.2F) , cvheight, true);
							
						resized = true;
						
					}

			c.drawBitmap(bg,bgOffsetX, 0, null);
			
			// The overlay is drawn only in portrait, blended with the alpha set from the
			// transparency choice.
			if(ANIM_BG  && cwidth < cheight)
				c.drawBitmap(Rainbg, 0, 0, mRainPaint);

			// Landscape zeroes the tilt so drops don't drift; the sensor sets it again on its next
			// change.
			if(cwidth > cheight)
				tiltglbl = 0.0F;

			final List<RainDrop.Rain> rain_drops = rmodel.getRain();

			for (final RainDrop.Rain rdrop : rain_drops) {
				// skip drops outside the visible part of the wallpaper
				if((rdrop.x - 5.0F) > (-bgOffsetX + visibleWidth) || (rdrop.x + 5.0F) < -bgOffsetX ){
					continue;
				}

				if (rdrop.drop_type == 0) {
					// Drift divisors are 10 for types 0 to 2, 8 for types 3 and 4 and 3 for types
					// 5 to 8, so the larger drops slide farther; the shift stays in the model.
					rdrop.x += tiltglbl / 10.0F;
					// Adding bgOffsetX turns the wallpaper x of the drop into a screen x.
					c.drawBitmap(rainstatic1, rdrop.x + bgOffsetX, rdrop.y, null);

				}
				if (rdrop.drop_type == 1) {
					rdrop.x += tiltglbl / 10.0F;

					c.drawBitmap(rainstatic2, rdrop.x + bgOffsetX, rdrop.y, null);

				}
				if (rdrop.drop_type == 2) {
					rdrop.x += tiltglbl / 10.0F;

					c.drawBitmap(rainstatic3, rdrop.x + bgOffsetX, rdrop.y, null);

				}

				if (rdrop.drop_type == 3) {
					rdrop.x += tiltglbl / 8.0F;

					c.drawBitmap(rainstatic4, rdrop.x + bgOffsetX, rdrop.y, null);

				}

				if (rdrop.drop_type == 4) {
					rdrop.x += tiltglbl / 8.0F;

					c.drawBitmap(rainstatic5, rdrop.x + bgOffsetX, rdrop.y, null);

				}
				if (rdrop.drop_type == 5.0F) {
					rdrop.x += tiltglbl / 3.0F;

					c.drawBitmap(rainsmall, rdrop.x +bgOffsetX, rdrop.y, null);

				}
				if (rdrop.drop_type == 6.0F) {
					rdrop.x += tiltglbl / 3.0F;

					c.drawBitmap(rainmed, rdrop.x +bgOffsetX, rdrop.y, null);

				}
				if (rdrop.drop_type == 7.0F) {
					rdrop.x += tiltglbl / 3.0F;

					c.drawBitmap(rainbig, rdrop.x + bgOffsetX, rdrop.y, null);

				}
				if (rdrop.drop_type == 8.0F) {
					rdrop.x += tiltglbl / 3.0F;

					c.drawBitmap(rainanim, rdrop.x + bgOffsetX, rdrop.y, null);

				}

			}
			c.restore();
		}


		public void chooseBG(){
			if(ANIM_BG){
				// In step 0 no case matches and the previous overlay stays, so rainbg3 shows for
				// two frames of each four-frame cycle.
				bgcycle++;
				if(bgcycle > 3)
					bgcycle = 0;

				switch(bgcycle){
				default:
					break;

				case 1:
					Rainbg = BitmapFactory.decodeResource(getResources(),
							R.drawable.rainbg1);
					break;
				case 2:
					Rainbg = BitmapFactory.decodeResource(getResources(),
							R.drawable.rainbg2);

					break;
				case 3:
					Rainbg = BitmapFactory.decodeResource(getResources(),
							R.drawable.rainbg3);

					break;

				}

			}
		}

		void drawTouchPoint(Canvas c) {
			if (mTouchX >= 0 && mTouchY >= 0) {
				// Subtracting the offset turns the screen x into a wallpaper x. A type 8 drop is
				// added every frame while the finger moves, and this path never checks MAX_DROPS.
				rmodel.addRain(mTouchX - bgOffsetX, mTouchY,8,8);
			}
		}   

	} 

}
