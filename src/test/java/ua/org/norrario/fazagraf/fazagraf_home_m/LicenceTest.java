/*
 * Checks the sensor activation flow. A test sets the Bluetooth adapter's state and paired device
 * names through the shadow, then presses a button that needs a sensor. It then looks at which
 * screen is shown, what toast appeared and what was stored. Screen changes are seen by comparing
 * the root view that content returns with the main screen's root.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(FreshProcessRunner.class)
public class LicenceTest {
	/** The Bluetooth adapter's state and paired devices, as the device would report them. */
	static void bluetooth(boolean on, String... names) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(on);
		Set<BluetoothDevice> devices = new HashSet<>();
		for (int i = 0; i < names.length; i++) {
			// The index in the address keeps each device distinct in the set.
			BluetoothDevice d = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:C" + i);
			shadowOf(d).setName(names[i]);
			devices.add(d);
		}
		shadowOf(adapter).setBondedDevices(devices);
	}

	static View content(Fazagraf_Home_M_Activity a) {
		// The current screen's root view; a new screen replaces it.
		return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	static Button button(int index) {
		// Index into the bottom bar's buttons: 4 is Patient, 5 is Archive.
		return (Button) ((ViewGroup) Fazagraf_Home_M_Activity.ecgButton.getParent()).getChildAt(index);
	}

	@Test
	public void unactivatedSensorOpensActivationScreen() throws Exception {
		Fazagraf_Home_M_Activity a = Host.launch(null);
		Host.idle(1000);
		View main = content(a);
		// Only "DC06000_12" is expected to count as a sensor here; "Phone" is another paired
		// device.
		bluetooth(true, "Phone", "DC06000_12");
		button(5).performClick(); // Archive
		TableLayout screen = (TableLayout) content(a);
		TableRow sensorRow = (TableRow) screen.getChildAt(1);
		TableRow codeRow = (TableRow) screen.getChildAt(2);
		String generated = ((EditText) sensorRow.getChildAt(1)).getText().toString();
		// The generated sensor code is a whole number and may be negative.
		assertTrue(generated.matches("-?\\d+"));
		// No activity may start while the sensor is not activated.
		assertNull(shadowOf(a).getNextStartedActivityForResult());

		sensorRow.getChildAt(2).performClick(); // Copy
		ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(generated, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		clipboard.setPrimaryClip(ClipData.newPlainText("code", "12345"));
		// Paste checks the code at once, so the toast shows up without pressing Done.
		codeRow.getChildAt(2).performClick(); // Paste
		EditText code = (EditText) codeRow.getChildAt(1);
		assertEquals("12345", code.getText().toString());
		assertEquals("Bad activation code.\nCheck the code and enter it again.", Host.toast());
		assertSame(screen, content(a));

		code.setText("999");
		// Cleared so that the next check sees only the toast raised by Done.
		org.robolectric.shadows.ShadowToast.reset();
		code.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Bad activation code.\nCheck the code and enter it again.", Host.toast());
		assertSame(screen, content(a));
		// A rejected code is not stored.
		assertFalse(Fazagraf_Home_M_Activity.prefs.contains("CODE_DC06000_12"));

		a.onBackPressed(); // restarts the app
		assertSame(main, content(a));
	}

	@Test
	public void checkRefusesWithoutBluetoothOrSensor() throws Exception {
		Fazagraf_Home_M_Activity a = Host.launch(null);
		Host.idle(1000);
		View main = content(a);
		bluetooth(false);
		Fazagraf_Home_M_Activity.ecgButton.performClick();
		assertEquals("Turn Bluetooth on", Host.toast());

		bluetooth(true, "Phone", "DC06000_", "DC06000_1x", "DC06000_0");
		button(4).performClick(); // Patient
		// The test expects none of these names to count as a sensor.
		assertEquals("Sensors not found: pair a sensor in the Bluetooth settings", Host.toast());

		// a stored code that does not fit the sensor is no activation either
		Fazagraf_Home_M_Activity.prefs.edit().putString("CODE_DC06000_7", "1").commit();
		bluetooth(true, "DC06000_7");
		Fazagraf_Home_M_Activity.ecgButton.performClick();
		// Another screen replaced the main one: the activation table again.
		assertNotEquals(main, content(a));
		assertTrue(content(a) instanceof TableLayout);
		assertNull(shadowOf(a).getNextStartedActivityForResult());
	}
}
