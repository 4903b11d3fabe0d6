/*
 * Checks what the app shows when it starts and what happens when the storage permission is
 * refused. The first test waits for the patient loader, which runs off the main thread, then walks
 * the three bars of the main layout. The second test launches without granting the permission,
 * answers the app's dialog, and then passes a denial back to the activity.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(FreshProcessRunner.class)
public class StartTest {
	private static String text(LinearLayout bar, int i) {
		return ((TextView) bar.getChildAt(i)).getText().toString();
	}

	@Test
	public void launchShowsMainScreen() throws Exception {
		Fazagraf_Home_M_Activity a = Host.launch(null);
		// The loader changes the "Patient names" placeholder from another thread, so real time has
		// to pass as well as looper time.
		Host.until(() -> !"Patient names".contentEquals(Fazagraf_Home_M_Activity.patientLabel.getText()));
		LinearLayout root = (LinearLayout) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		LinearLayout top = (LinearLayout) root.getChildAt(0);
		// The top bar holds the help item first and then the patient label.
		assertEquals(" ? ", text(top, 0));
		assertEquals("Patient not selected", text(top, 1));
		// the middle frame holds the ECG panel with its plot
		LinearLayout middle = (LinearLayout) root.getChildAt(1);
		assertTrue(middle.getChildAt(0) instanceof EcgPlotView);
		LinearLayout bottom = (LinearLayout) root.getChildAt(2);
		String[] captions = {"ECG", "Thermometer", "Heart rate", "State", "Patient", "Archive"};
		// Only ECG, Patient and Archive start out enabled; the caption is the assert message, so a
		// failure names the button.
		boolean[] enabled = {true, false, false, false, true, true};
		assertEquals(captions.length, bottom.getChildCount());
		for (int i = 0; i < captions.length; i++) {
			assertEquals(captions[i], text(bottom, i));
			assertEquals(captions[i], enabled[i], bottom.getChildAt(i).isEnabled());
		}
	}

	@Test
	public void refusedStoragePermissionClosesTheApp() {
		// Unlike Host.launch, no permission is granted here, so the app must ask for it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<Fazagraf_Home_M_Activity> c =
				Robolectric.buildActivity(Fazagraf_Home_M_Activity.class).create().start().resume();
		Fazagraf_Home_M_Activity a = c.get();
		// the app explains, and OK asks for the permission
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle(100);
		String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
		assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
		assertFalse(a.isFinishing());
		// The denial must finish the activity, and it may not finish before the denial arrives.
		a.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED});
		assertTrue(a.isFinishing());
	}
}
