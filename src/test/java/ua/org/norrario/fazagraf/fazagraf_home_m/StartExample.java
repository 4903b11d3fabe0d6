package ua.org.norrario.fazagraf.fazagraf_home_m;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app on Robolectric, the host here, and prints what its main screen shows. The host's
 * part only: the storage permission is granted and external storage is mounted.
 */
@RunWith(FreshProcessRunner.class)
public class StartExample {
	@Test
	public void start() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		// These are the same host steps as Host.launch, without bringing up the plot's surface.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(Fazagraf_Home_M_Activity.class).create().start().resume().visible();
		// time passes, on the app's own threads too (the patient loader's query)
		for (int i = 0; i < 50; i++) {
			// Each round runs 20 ms of the main looper, then sleeps so that other threads get real
			// time: 1 s of looper time in all.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}

		System.out.println("Patient: " + Fazagraf_Home_M_Activity.patientLabel.getText());
		// instance is a static set by the activity itself.
		ViewGroup root = (ViewGroup) Fazagraf_Home_M_Activity.instance.getWindow().getDecorView()
				.findViewById(android.R.id.content);
		print((ViewGroup) root.getChildAt(0));
	}

	private static void print(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			// Hidden buttons are skipped, and disabled ones are marked.
			if (v instanceof Button && v.getVisibility() == View.VISIBLE)
				System.out.println("[" + ((Button) v).getText() + "]" + (v.isEnabled() ? "" : " (disabled)"));
			else if (v instanceof ViewGroup)
				print((ViewGroup) v);
		}
	}
}
