package ua.org.norrario.fazagraf.fazagraf_home_m;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Set;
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
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<Fazagraf_Home_M_Activity> c = intent == null
				? Robolectric.buildActivity(Fazagraf_Home_M_Activity.class)
				: Robolectric.buildActivity(Fazagraf_Home_M_Activity.class, intent);
		c.create().start().resume().visible();
		idle(10);
		surface(EcgRecorder.graphView, () -> EcgRecorder.graphView.baseSpan > 0);
		return c.get();
	}

	/**
	 * Plays the system's part for a SurfaceView on screen: creates its surface, waits until the
	 * view's render thread has done what the test needs, then destroys the surface again.
	 */
	static void surface(SurfaceView view, BooleanSupplier done) {
		idle(10);
		SurfaceHolder holder = view.getHolder();
		Set<SurfaceHolder.Callback> callbacks = shadowOf(view).getFakeSurfaceHolder().getCallbacks();
		for (SurfaceHolder.Callback cb : callbacks)
			cb.surfaceCreated(holder);
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.yield();
		for (SurfaceHolder.Callback cb : callbacks)
			cb.surfaceDestroyed(holder);
		if (!done.getAsBoolean())
			throw new AssertionError("the surface's render thread did not get there");
	}

	/** Lets time pass, real time too, until work on other threads has come back or 20 s passed. */
	static void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			idle(10);
			Thread.sleep(5);
		}
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static String toast() {
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}
}
