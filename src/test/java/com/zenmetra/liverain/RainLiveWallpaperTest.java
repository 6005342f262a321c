/*
 * Tests run RainLiveWallpaper's CubeEngine under Robolectric and check the pixels it draws into a
 * bitmap-backed canvas, which a proxy SurfaceHolder hands out from lockCanvas. Frames are advanced
 * by idling the main looper, and preferences are written straight into the shared file that the
 * engine and the settings screen both use. Before each test, startService registers the
 * orientation sensor, sets rain_amt and creates the service. Each test then calls start, which
 * replaces frame, before reading any pixel.
 */
package com.zenmetra.liverain;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/** Runs the wallpaper as its host does and reads the frames it draws (colours of res/drawable). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RainLiveWallpaperTest {
	/**
	 * Expected opaque pixel colours; getPixel and count compare exact ARGB ints, so any blending
	 * or scaling of an image breaks a match.
	 */
	private static final int LONDON = 0xff3a4a6b, BEACH = 0xffd9c27a, PALM = 0xff2e7d32, RAINMOVES = 0xffd50000;
	/**
	 * A pixel matching any of these counts as a drop in count(DROPS).
	 */
	private static final int[] DROPS = {0xff00e5ff, 0xff2979ff, 0xff00c853, 0xffaa00ff, 0xffffab00, 0xffffffff, 0xffffea00, 0xffff4081};

	private SensorManager sensors;
	private SharedPreferences prefs;
	private RainLiveWallpaper service;
	/**
	 * Each call to start replaces this, so after a second start the helpers read only the new
	 * surface.
	 */
	private Bitmap frame;
	/** Left edges of the drops (small bitmaps) drawn on the canvas. */
	private final List<Float> dropLefts = new ArrayList<>();

	@Before
	public void startService() {
		// The sensor is added before setupService, so it already exists when the service is
		// created.
		Context app = RuntimeEnvironment.getApplication();
		sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		prefs = app.getSharedPreferences(RainLiveWallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		prefs.edit().putString("rain_amt", "100").commit(); // no random drops unless a test asks
		service = Robolectric.setupService(RainLiveWallpaper.class);
	}

	/** The host's part: a surface of the given size, shown on the home screen or in the preview. */
	private RainLiveWallpaper.CubeEngine start(boolean preview, int width, int height) {
		frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(frame) {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				// Only bitmaps narrower than 20 px are logged as drops, so the 20x20 picture in
				// the last test is never recorded.
				if (bitmap.getWidth() < 20)
					dropLefts.add(left);
				super.drawBitmap(bitmap, left, top, paint);
			}
		};
		// Every SurfaceHolder method except lockCanvas returns null, so only what is drawn into
		// frame can be observed.
		final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> method.getName().equals("lockCanvas") ? canvas : null);
		// Overriding isPreview and getSurfaceHolder lets the engine run without a real wallpaper
		// host.
		RainLiveWallpaper.CubeEngine engine = service.new CubeEngine() {
			@Override
			public boolean isPreview() {
				return preview;
			}

			@Override
			public SurfaceHolder getSurfaceHolder() {
				return holder;
			}
		};
		// Tests read frame right after start returns, so this call must already draw a frame.
		engine.onSurfaceChanged(holder, 0, width, height);
		return engine;
	}

	private void frames(int count) {
		// Each step idles 1000/15 + 1 = 67 ms, one more than the 66 ms frame delay, so every step
		// runs one scheduled frame.
		for (int i = 0; i < count; i++)
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000 / 15 + 1));
	}

	/**
	 * Counts across all given colours are added together, so the colours passed should be
	 * distinct.
	 */
	private int count(int... colours) {
		int n = 0;
		for (int y = 0; y < frame.getHeight(); y++)
			for (int x = 0; x < frame.getWidth(); x++)
				for (int colour : colours)
					if (frame.getPixel(x, y) == colour)
						n++;
		return n;
	}

	private void drag(RainLiveWallpaper.CubeEngine engine, int action, float x, float y) {
		engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void rainWallpaperDrawsBackgroundOverlayAndDropsWhileVisible() {
		prefs.edit().putString("bgchoice", "2").commit();
		RainLiveWallpaper.CubeEngine engine = start(false, 480, 800);
		assertEquals(BEACH, frame.getPixel(150, 10));
		// rainbg1's band (x 40..99) over the beach at transparency 3 (alpha 128)
		int band = frame.getPixel(70, 400);
		// Worked value for the blue channel: 0x7a = 122, and 122 + 133 * 128 / 255 = 122 + 66 =
		// 188. A tolerance of 2 absorbs rounding in the blend.
		assertEquals(0x7a + (0xff - 0x7a) * 128 / 255, band & 0xff, 2);

		prefs.edit().putString("rain_amt", "-1").commit(); // a new drop every frame
		engine.onVisibilityChanged(true);
		// The first redraw is expected 1000/15 = 66 ms after becoming visible.
		assertEquals(SystemClock.uptimeMillis() + 1000 / 15, shadowOf(getMainLooper()).getNextScheduledTaskTime().toMillis());
		frames(30);
		assertTrue(count(DROPS) > 0);

		engine.onVisibilityChanged(false);
		// Duration.ZERO means nothing is scheduled, so hiding the wallpaper must drop the pending
		// redraw.
		assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void draggingPoursHeavyDropsAtTheFingerUntilLifted() {
		RainLiveWallpaper.CubeEngine engine = start(false, 480, 800);
		engine.onOffsetsChanged(0.5f, 0, 0.5f, 0, -240, 0);
		drag(engine, MotionEvent.ACTION_MOVE, 100, 300);
		engine.onVisibilityChanged(true); // adds a drop at the finger after drawing
		frames(1); // it has fallen by its rate (8) and drifted by the wind (-0.2 to 1.8)
		// After falling 8 and drifting -0.2..1.8, the drop drawn from (100, 300) still covers
		// (105, 315) for any wind value in that range.
		assertEquals(RAINMOVES, frame.getPixel(105, 315));

		drag(engine, MotionEvent.ACTION_UP, 100, 300);
		// Falling 8 per frame from y = 300, a drop passes y = 800 in about 63 frames, so 80 frames
		// leaves none on screen.
		frames(80);
		assertEquals(0, count(RAINMOVES));
	}

	@Test
	public void tiltDriftsTheDropsAndLandscapeClearsTiltAndOverlay() {
		Sensor orientation = sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		float[][] readings = {{10, 0, 30}, {0, 0, 50}, {10, 0, 50}};
		for (float[] values : readings)
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation).setValues(values).build());
		assertEquals(-30f, service.tiltglbl, 0f); // orientation 0 and the repeated tilt keep it

		RainLiveWallpaper.CubeEngine engine = start(false, 480, 800);
		drag(engine, MotionEvent.ACTION_MOVE, 100, 300);
		engine.onVisibilityChanged(true);
		frames(1); // wind moves the heavy drop 100 by -0.2..1.8, tilt by -30/3
		// A tilt of -30 / 3 = -10 moves the drop's left edge to about 90..92, so x = 95 is covered
		// and x = 105 is not.
		assertEquals(RAINMOVES, frame.getPixel(95, 315));
		assertNotEquals(RAINMOVES, frame.getPixel(105, 315));

		// A surface wider than it is tall is expected to reset tilt to 0 and draw only background,
		// so all 800 * 480 pixels match LONDON.
		start(false, 800, 480);
		assertEquals(0f, service.tiltglbl, 0f);
		assertEquals(800 * 480, count(LONDON));

		service.onDestroy(); // the sensor no longer reaches a destroyed service
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] {10, 0, 70}).build());
		assertEquals(0f, service.tiltglbl, 0f);
	}

	@Test
	public void scrollingMovesTheBackgroundAndSkipsHiddenDrops() {
		RainLiveWallpaper.CubeEngine engine = start(true, 480, 800); // the preview's background is one screen wide
		engine.onOffsetsChanged(0.5f, 0, 0.5f, 0, -240, 0);
		// Clearing to 0 lets the next assertion show which pixels the background no longer covers.
		frame.eraseColor(0);
		engine.onVisibilityChanged(true);
		assertEquals(LONDON, frame.getPixel(150, 10));
		// After the offset, the one-screen preview background covers x = 150 but no longer reaches
		// x = 300.
		assertEquals(0, frame.getPixel(300, 10));

		prefs.edit().putString("rain_amt", "-1").commit();
		frames(30);
		assertFalse(dropLefts.isEmpty());
		// Every drop drawn must lie within 15 px of the 480 px view, so drops further out are
		// expected to be skipped.
		for (float left : dropLefts)
			assertTrue(left >= -15 && left <= 485);
	}

	@Test
	public void settingsScreenStoresEveryKeyAndTheRunningEngineAppliesIt() {
		RainLiveWallpaper.CubeEngine engine = start(false, 480, 800);
		// The activity writes to the same preferences file, so each setValue below reaches the
		// running engine.
		RainSettings settings = Robolectric.setupActivity(RainSettings.class);
		for (String key : new String[] {"rain_fps", "rain_amt", "bgchoice", "anim_bg", "transchoice", "use_custom", "image_custom"})
			assertNotNull(key, settings.findPreference(key));
		((ListPreference) settings.findPreference("bgchoice")).setValue("3");
		((ListPreference) settings.findPreference("transchoice")).setValue("1");
		// An alpha of 25 is expected without drawing, so the service applies transchoice as soon
		// as it changes.
		assertEquals(25, service.mRainPaint.getAlpha());
		engine.drawFrame();
		assertEquals(PALM, frame.getPixel(150, 10));
	}

	@Test
	public void ownPictureReplacesTheBackgroundAndStaysWhenNoneIsNamed() throws Exception {
		prefs.edit().putBoolean("use_custom", true).commit(); // no picture named yet: the chosen one shows
		RainLiveWallpaper.CubeEngine engine = start(false, 480, 800);
		assertEquals(LONDON, frame.getPixel(470, 790));
		File picture = File.createTempFile("own", ".png");
		picture.deleteOnExit();
		Bitmap own = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		own.eraseColor(0xff123456);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			own.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		prefs.edit().putBoolean("use_custom", true).putString("image_custom", picture.getPath()).commit();
		engine.drawFrame();
		assertEquals(0xff123456, frame.getPixel(470, 790));

		// With use_custom still on and no name given, the picture already loaded is expected to
		// stay.
		prefs.edit().remove("image_custom").commit();
		engine.drawFrame();
		assertEquals(0xff123456, frame.getPixel(470, 790));

		prefs.edit().putString("image_custom", picture.getPath() + ".missing").commit(); // fails to decode
		engine.drawFrame();
		// When decoding fails, the chosen background comes back in place of the old picture.
		assertEquals(LONDON, frame.getPixel(470, 790));
	}
}
