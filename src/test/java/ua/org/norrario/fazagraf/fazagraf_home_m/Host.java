package ua.org.norrario.fazagraf.fazagraf_home_m;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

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

	/** Launches the app with storage granted and mounted, and lets the delayed start run. */
	static Fazagraf_Home_M_Activity launch(Intent intent) {
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<Fazagraf_Home_M_Activity> c = intent == null
				? Robolectric.buildActivity(Fazagraf_Home_M_Activity.class)
				: Robolectric.buildActivity(Fazagraf_Home_M_Activity.class, intent);
		c.create().start().resume().visible();
		idle(1000);
		return c.get();
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static String toast() {
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}
}
