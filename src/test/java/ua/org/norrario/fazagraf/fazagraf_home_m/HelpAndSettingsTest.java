/*
 * Checks the help screen, the settings screen and the file chooser that hangs off it, all driven
 * through the views. Each test launches the app fresh, seeds or reads the "PrefOptions"
 * preferences, and checks both what was stored and the static flags in SignalSettingsPanel that
 * the app reads. The table and cell helpers walk the screen's view tree by position, so they
 * depend on that layout.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(FreshProcessRunner.class)
public class HelpAndSettingsTest {
	static SharedPreferences prefs() {
		// Same file name and mode as the app's own preferences, so values put here before launch
		// are what the app reads on start.
		return Host.app().getSharedPreferences("PrefOptions", Context.MODE_PRIVATE);
	}

	/** Rows of the settings table, or of the help table, on screen now. */
	static TableLayout table(Fazagraf_Home_M_Activity a) {
		ViewGroup screen = (ViewGroup) LicenceTest.content(a);
		// The screen's second child must be a ScrollView holding the table. If that layout
		// changes, every test here breaks.
		return (TableLayout) ((ScrollView) screen.getChildAt(1)).getChildAt(0);
	}

	static View cell(TableLayout t, int row, int column) {
		// Row and column are zero-based, and each row must be a TableRow.
		return ((TableRow) t.getChildAt(row)).getChildAt(column);
	}

	@Test
	public void helpShowsTextVersionAndStoredCodes() throws Exception {
		prefs().edit().putString("CODE_DC06000_12", "777").putString("Other", "x").commit();
		Fazagraf_Home_M_Activity a = Host.launch(null);
		Host.idle(1000);
		View main = LicenceTest.content(a);
		((ViewGroup) Fazagraf_Home_M_Activity.patientLabel.getParent()).getChildAt(0).performClick();
		TableLayout t = table(a);
		assertTrue(((TextView) t.getChildAt(0)).getText().toString().startsWith("Fazagraf Home\n\nThe program analyses"));
		assertTrue(((TextView) t.getChildAt(1)).getText().toString().contains("not a medical diagnostic device"));
		assertTrue(((TextView) t.getChildAt(2)).getText().toString().endsWith("Program version: 1.0"));
		assertEquals("Activation codes:\nDC06000_12  :  777", ((TextView) t.getChildAt(3)).getText().toString());
		a.onBackPressed();
		// Back must bring back the very same main view object, not a rebuilt one.
		assertSame(main, LicenceTest.content(a));
	}

	@Test
	public void settingsAreSavedAndRestart() throws Exception {
		Fazagraf_Home_M_Activity a = Host.launch(null);
		Host.idle(1000);
		View main = LicenceTest.content(a);
		// Called with no view, this listener opens the settings table.
		new ClearDataClickListener(a).onClick(null);
		TableLayout t = table(a);
		assertEquals("1.0", ((TextView) cell(t, 12, 1)).getText().toString());
		((ToggleButton) cell(t, 3, 1)).setChecked(false);  // drift
		((ToggleButton) cell(t, 4, 1)).setChecked(false);  // mains
		((ToggleButton) cell(t, 5, 1)).setChecked(true);   // aux
		((Spinner) cell(t, 6, 1)).setSelection(1);         // QRS detector
		((Spinner) cell(t, 8, 1)).setSelection(2);         // language
		((ToggleButton) cell(t, 9, 1)).setChecked(true);   // debug
		// Row 11 holds Apply in column 0 and Cancel in column 1.
		cell(t, 11, 0).performClick();                     // Apply
		assertSame(main, LicenceTest.content(a));
		SharedPreferences p = prefs();
		// Toggles are stored as the strings "0" and "1", and spinners as their position written as
		// text.
		assertEquals("0", p.getString("DriftSuppression", null));
		assertEquals("0", p.getString("MainsSupplySuppression", null));
		assertEquals("1", p.getString("AUXSignalPresent", null));
		assertEquals("1", p.getString("QRSDetectorType", null));
		assertEquals("2", p.getString("SpeakerLanguage", null));
		assertEquals("1", p.getString("DebugMessages", null));
		// Apply also updates the static flags that the rest of the app reads, not just the stored
		// values.
		assertTrue(SignalSettingsPanel.isDebugEnabled());
		assertEquals(1, SignalSettingsPanel.getQrsDetectorType());

		// Cancel takes back what was changed; Back saves, as Apply does
		new ClearDataClickListener(a).onClick(null);
		((ToggleButton) cell(t, 9, 1)).setChecked(false);
		cell(t, 11, 1).performClick();                     // Cancel
		assertSame(main, LicenceTest.content(a));
		// After Cancel, debug is still on from the earlier Apply, even though it was switched off
		// on screen.
		assertTrue(SignalSettingsPanel.isDebugEnabled());
		new ClearDataClickListener(a).onClick(null);
		((ToggleButton) cell(t, 3, 1)).setChecked(true);
		a.onBackPressed();
		assertSame(main, LicenceTest.content(a));
		// Back stored the drift toggle that was switched on just before it.
		assertEquals("1", prefs().getString("DriftSuppression", null));
	}

	@Test
	public void storedSettingsComeBackOnStart() throws Exception {
		// Odd values are stored on purpose: the test expects "yes" to count as on, and language
		// "7" to show spinner position 1.
		prefs().edit().putString("DriftSuppression", "0").putString("MainsSupplySuppression", "yes")
				.putString("AUXSignalPresent", "1").putString("SpeakerLanguage", "7")
				.putString("DebugMessages", "0").commit();
		Fazagraf_Home_M_Activity a = Host.launch(null);
		Host.idle(1000);
		assertFalse(SignalSettingsPanel.isDriftSuppressed());
		assertTrue(SignalSettingsPanel.isMainsSuppressed());
		assertTrue(SignalSettingsPanel.isAuxSignalPresent());
		assertFalse(SignalSettingsPanel.isDebugEnabled());
		// the aux signal gives the ECG panel its second channel
		assertEquals(2, EcgRecorder.graphView.channelCount);
		new ClearDataClickListener(a).onClick(null);
		assertEquals(1, ((Spinner) cell(table(a), 8, 1)).getSelectedItemPosition());
	}

	@Test
	public void fileChooserBrowsesAndPicksFazFile() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		File signals = FazFile.dir();
		// A subfolder, a FAZ file with an upper-case extension, and a text file that the chooser
		// is expected to leave out.
		new File(signals, "2026").mkdirs();
		File pick = FazFile.write("p.FAZ", EcgPlaybackTest.DOE, "01.03.2026", "10:00:00", new short[10]);
		new File(signals, "notes.txt").createNewFile();
		Fazagraf_Home_M_Activity a = Host.launch(null);
		Host.idle(1000);
		new ClearDataClickListener(a).onClick(null);
		cell(table(a), 1, 1).performClick();               // the file row
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(signals.getPath(), shadowOf(d).getTitle().toString());
		// ".." comes first, then the folder, then the file.
		assertArrayEquals(new String[] {"..", "2026", "p.FAZ"}, texts(shadowOf(d).getItems()));

		shadowOf(d).clickOnItem(1);                        // into 2026
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new String[] {".."}, texts(shadowOf(d).getItems()));
		shadowOf(d).clickOnItem(0);                        // up to Signals
		// Each click on ".." opens a new dialog, so each click goes to the latest dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // up to Fazagraf
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // up to the root
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(root.getPath(), shadowOf(d).getTitle().toString());
		// At the storage root there is no ".." entry to go higher.
		assertFalse(java.util.Arrays.asList(texts(shadowOf(d).getItems())).contains(".."));

		// The root holds other entries too, so Fazagraf is found by its name, not by a fixed
		// position.
		int fazagraf = java.util.Arrays.asList(texts(shadowOf(d).getItems())).indexOf("Fazagraf");
		shadowOf(d).clickOnItem(fazagraf);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Signals
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // p.FAZ
		// Picking a file stores its folder and its name under separate keys, and the file row's
		// button then shows the name.
		assertEquals(signals.getPath(), prefs().getString("InpFazFileFullPathWithoutName", null));
		assertEquals(pick.getName(), prefs().getString("InpFazFileNameOnly", null));
		assertEquals("p.FAZ", ((Button) cell(table(a), 1, 1)).getText().toString());
	}

	private static String[] texts(CharSequence[] items) {
		// The shadow gives CharSequence items, but assertArrayEquals on String arrays needs
		// Strings.
		String[] s = new String[items.length];
		for (int i = 0; i < s.length; i++)
			s[i] = items[i].toString();
		return s;
	}
}
