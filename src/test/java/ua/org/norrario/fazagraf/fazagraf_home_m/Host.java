package ua.org.norrario.fazagraf.fazagraf_home_m;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The host's part in the tests: permission, storage, launch, time and what the toast says. */
class Host {
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Launches the app with storage granted and mounted and brings up the ECG plot's surface; the
	 * delayed start runs when the test lets time pass.
	 */
	static Fazagraf_Home_M_Activity launch(Intent intent) {
		// Granting before create keeps the app from showing its permission dialog.
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<Fazagraf_Home_M_Activity> c = intent == null
				? Robolectric.buildActivity(Fazagraf_Home_M_Activity.class)
				: Robolectric.buildActivity(Fazagraf_Home_M_Activity.class, intent);
		// visible() lays the views out, so the SurfaceView has a size for the bitmap.
		c.create().start().resume().visible();
		idle(10);
		// baseSpan is set by the plot's render thread, so this waits until it has drawn at least
		// once.
		surface(EcgRecorder.graphView, () -> EcgRecorder.graphView.baseSpan > 0);
		return c.get();
	}

	/**
	 * Plays the system's part for a SurfaceView on screen: gives it a surface that draws into a
	 * bitmap, waits until the view's render thread has done what the test needs, then destroys the
	 * surface again. Returns the last frame.
	 */
	static Bitmap surface(SurfaceView view, BooleanSupplier done) {
		BitmapHolder holder = show(view);
		waitFor(done);
		hide(view, holder);
		// waitFor gives up silently after 20 s, so the condition is checked again here.
		if (!done.getAsBoolean())
			throw new AssertionError("the surface's render thread did not get there");
		return holder.frame;
	}

	static BitmapHolder show(SurfaceView view) {
		idle(10);
		BitmapHolder holder = new BitmapHolder(view.getWidth(), view.getHeight());
		// The view's own callbacks are called directly, because Robolectric never creates a
		// surface for them.
		for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(holder);
		return holder;
	}

	static void hide(SurfaceView view, BitmapHolder holder) {
		for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceDestroyed(holder);
	}

	/** Waits, in real time, for another thread's work; 20 s at most. */
	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		// The main looper does not run here, so only work on other threads can make this condition
		// true.
		while (!done.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.yield();
	}

	/** A surface whose frames are drawn into a bitmap. */
	static class BitmapHolder implements SurfaceHolder {
		final Bitmap frame;

		BitmapHolder(int width, int height) {
			// Bitmap.createBitmap throws on a zero size, so an unlaid-out view still gets a 1x1
			// frame.
			frame = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
		}

		public Canvas lockCanvas() {
			// Every lock draws on the same bitmap, and posting does nothing, so frame holds the
			// last picture drawn.
			return new Canvas(frame);
		}

		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		public void unlockCanvasAndPost(Canvas canvas) {
		}

		public Rect getSurfaceFrame() {
			return new Rect(0, 0, frame.getWidth(), frame.getHeight());
		}

		public void addCallback(Callback callback) {
		}

		public void removeCallback(Callback callback) {
		}

		public boolean isCreating() {
			return false;
		}

		public void setType(int type) {
		}

		public void setFixedSize(int width, int height) {
		}

		public void setSizeFromLayout() {
		}

		public void setFormat(int format) {
		}

		public void setKeepScreenOn(boolean screenOn) {
		}

		public Surface getSurface() {
			// Any code that asks this holder for a Surface gets null.
			return null;
		}
	}

	/** A finger's touch: each point is x, y at a time in ms after the first. */
	static void touch(View v, float[]... points) {
		long t0 = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			// A single point sends only DOWN, and no UP.
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// The third value of each point is its time offset. For example, {x, y, 50} is sent 50
			// ms after the first point.
			MotionEvent e = MotionEvent.obtain(t0, t0 + (long) points[i][2], action, points[i][0], points[i][1], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/**
	 * A tap on what the screen shows (so the view is drawn first), confirmed as single once the
	 * double-tap time has passed.
	 */
	static void tap(View v, float x, float y) {
		render(v);
		touch(v, new float[] {x, y, 0}, new float[] {x, y, 50});
		// 600 ms is longer than the double-tap timeout, so the tap is reported as a single tap.
		idle(600);
	}

	/** Two fingers moving apart or together about (x, y), along x or along y. */
	static void pinch(View v, float x, float y, float fromSpan, float toSpan, boolean alongX) {
		long t0 = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
		}
		int steps = 10;
		// This sends 14 events: DOWN, a second finger down, ten moves, the second finger up, then
		// UP.
		for (int k = 0; k <= steps + 3; k++) {
			int action = k == 0 ? MotionEvent.ACTION_DOWN
					: k == 1 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
					: k == steps + 2 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
					: k == steps + 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// The span reaches toSpan at k = 11 and stays there. For example, going from 100 to
			// 300, k = 2 gives 120.
			float span = k < 2 ? fromSpan : fromSpan + (toSpan - fromSpan) * Math.min(k - 1, steps) / steps;
			// DOWN and the final UP carry only pointer 0, the finger at -span / 2.
			int count = (k == 0 || k == steps + 3) ? 1 : 2;
			MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
			for (int i = 0; i < count; i++) {
				coords[i] = new MotionEvent.PointerCoords();
				float d = (i == 0 ? -span : span) / 2;
				coords[i].x = alongX ? x + d : x;
				coords[i].y = alongX ? y : y + d;
				coords[i].pressure = 1;
				coords[i].size = 1;
			}
			// Events are 20 ms apart.
			MotionEvent e = MotionEvent.obtain(t0, t0 + 20 * k, action, count, props, coords, 0, 0, 1, 1, 0, 0,
					InputDevice.SOURCE_TOUCHSCREEN, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		idle(600);
	}

	/** Draws a view as the screen would show it. */
	static Bitmap render(View view) {
		// The view must already have a nonzero size, since createBitmap throws on zero.
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		return b;
	}

	static int count(Bitmap b, int color) {
		int n = 0;
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				if (b.getPixel(x, y) == color)
					n++;
		return n;
	}

	/** Lets time pass, real time too, until work on other threads has come back or 20 s passed. */
	static void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		// Each round advances the looper by 10 ms and sleeps for 5 ms of real time. The loop never
		// throws on timeout, so the caller must check the condition.
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			idle(10);
			Thread.sleep(5);
		}
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static String toast() {
		// The latest toast remains until ShadowToast.reset(), so an old message can satisfy a
		// later check.
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}
}
