/*
 * Covers how a recording gets into the app and what is stored from it. storeFile saves the
 * preferences the app reads at launch, so played() launches straight into playback of a 20 s
 * synthetic recording and waits for processing, while patients() reads the patients table directly
 * from the database file. Tests cover a later recording updating the same row, results returned
 * from the recording and archive apps by request code, opening the recording app, beat measurement
 * split across filter calls, stopping playback early and the patient label fed by the archive
 * provider.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

@RunWith(FreshProcessRunner.class)
public class EcgPlaybackTest {
	/**
	 * Surname, first name, middle name, and a fourth field that the reader returns as the patient
	 * id.
	 */
	static final String[] DOE = {"Doe", "John", "Paul", "01.02.1970"};
	/**
	 * Package of the external recording app, whose main activity the app looks up before starting
	 * its recording activity.
	 */
	static final String CLIENT = "com.solvaig.telecardian.client";

	static void storeFile(File f) {
		// The folder and name of the file to play; a launched app with no other input plays this
		// file.
		Host.app().getSharedPreferences("PrefOptions", Context.MODE_PRIVATE).edit()
				.putString("InpFazFileFullPathWithoutName", f.getParent())
				.putString("InpFazFileNameOnly", f.getName()).commit();
	}

	/** The app after it has played and processed a 20 s recording. */
	static Fazagraf_Home_M_Activity played() throws Exception {
		storeFile(FazFile.write("a.faz", DOE, "01.03.2026", "10:00:00", FazFile.ecg(20)));
		Fazagraf_Home_M_Activity a = Host.launch(null);
		Host.idle(3000);
		return a;
	}

	/** The app playing a 20 s recording that it has just started. */
	static void playing() throws Exception {
		storeFile(FazFile.write("a.faz", DOE, "01.03.2026", "10:00:00", FazFile.ecg(20)));
		Host.launch(null);
		// Steps the main looper one ms at a time until the ECG button reads Stop, that is, until
		// playback has begun.
		while (!"Stop".contentEquals(Fazagraf_Home_M_Activity.ecgButton.getText()))
			Host.idle(1);
	}

	static Intent fazResult(File f) {
		// The extra that results from both the recording app and the archive carry.
		return new Intent().putExtra("FAZ_FILE_NAME", f.getPath());
	}

	/** Rows of the patients table: surname, counter, sum of BT, last measurement. */
	static java.util.List<String[]> patients() {
		// The database is only created when a patient is first stored, so a missing file means no
		// rows.
		File f = new File(Environment.getExternalStorageDirectory(), "Fazagraf/Fazagraf_Home_M/DB/FHM.db");
		java.util.List<String[]> rows = new java.util.ArrayList<>();
		if (!f.exists())
			return rows;
		// Opened read-only; try-with-resources closes cursor and database even if a read fails.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery("SELECT surname, measurements_counter, sum_bt, last_meas_date_time"
						+ " FROM patients", null)) {
			while (c.moveToNext())
				rows.add(new String[] {c.getString(0), c.getString(1), c.getString(2), c.getString(3)});
		}
		return rows;
	}

	/** The message line under the ECG plot. */
	static TextView message() {
		// The message line is the second child of the group holding the plot.
		return (TextView) ((ViewGroup) EcgRecorder.graphView.getParent()).getChildAt(1);
	}

	@Test
	public void playsFileAndStoresPatientStatistics() throws Exception {
		Fazagraf_Home_M_Activity a = played();
		assertEquals(View.VISIBLE, message().getVisibility());
		assertEquals("ECG received successfully", message().getText().toString());
		assertEquals("Doe John Paul   01.03.2026 10:00:00", Fazagraf_Home_M_Activity.patientLabel.getText().toString());
		assertTrue(Fazagraf_Home_M_Activity.ecgButton.isEnabled());
		assertTrue(((android.view.ViewGroup) Fazagraf_Home_M_Activity.ecgButton.getParent()).getChildAt(1).isEnabled());
		assertEquals(1, patients().size());
		assertEquals("1", patients().get(0)[1]);
		float bt = Float.parseFloat(patients().get(0)[2]);
		// The stored sum of BT after one measurement is its mean, which the app also keeps in
		// meanBt.
		assertTrue("BT " + bt, bt > 0.2f && bt < 1.35f);
		assertEquals(bt, Fazagraf_Home_M_Activity.meanBt, 1e-6);

		// the archive hands over a later recording of the same patient
		File later = FazFile.write("b.faz", DOE, "02.03.2026", "09:00:00", FazFile.ecg(20));
		// Request code 102 is the archive's result: the same row is kept, its counter rises to 2,
		// its last measurement time is updated and the current file switches to the new one.
		a.onActivityResult(102, Activity.RESULT_OK, fazResult(later));
		Host.idle(3000);
		assertEquals(1, patients().size());
		assertEquals("2", patients().get(0)[1]);
		assertEquals("02.03.2026 09:00:00", patients().get(0)[3]);
		assertEquals(later.getName(), SignalSettingsPanel.getFileName());
	}

	@Test
	public void startsFromLaunchExtraAndOtherAppsResults() throws Exception {
		File f = FazFile.write("x.faz", DOE, "01.03.2026", "10:00:00", FazFile.ecg(20));
		// A launch intent carrying a file path starts playback of that file without the stored
		// preferences.
		Fazagraf_Home_M_Activity a = Host.launch(
				new Intent(Intent.ACTION_MAIN).putExtra("FAZ_FILE_NAME", f.getPath()));
		Host.idle(3000);
		assertEquals("1", patients().get(0)[1]);

		// Code 100 is the recording app and 102 the archive; a cancel is reported per source, any
		// other non-OK code is shown as a number, and an OK result with an empty file name is
		// refused.
		a.onActivityResult(100, Activity.RESULT_CANCELED, null);
		assertEquals("ECG input is interrupted", Host.toast());
		a.onActivityResult(102, Activity.RESULT_CANCELED, null);
		assertEquals("Archive file is not selected", Host.toast());
		a.onActivityResult(100, 7, null);
		assertEquals("Recording program error code: 7", Host.toast());
		a.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("FAZ_FILE_NAME", ""));
		assertEquals("The recording program did not give a .faz file name", Host.toast());
	}

	@Test
	public void recordingAppIsOpenedAndItsResultPlayed() throws Exception {
		Fazagraf_Home_M_Activity a = Host.launch(null);
		Host.idle(1000);
		assertEquals(View.VISIBLE, message().getVisibility());
		assertEquals("Connect the electrodes.\nPress ECG to start.", message().getText().toString());
		a.openRecView();
		// With the recording app absent, only a toast is shown and no activity is started.
		assertEquals("Error: the ECG recording program is not installed", Host.toast());
		ShadowActivity sa = shadowOf(a);
		assertNull(sa.getNextStartedActivityForResult());

		// Registering the recording app's main activity makes it look installed; the app then
		// starts its recording activity for result 100 with MODE 2.
		shadowOf(a.getPackageManager()).addActivityIfNotPresent(
				new ComponentName(CLIENT, CLIENT + ".views.MainActivity"));
		a.openRecView();
		ShadowActivity.IntentForResult started = sa.getNextStartedActivityForResult();
		assertEquals(100, started.requestCode);
		assertEquals(CLIENT + ".views.RecViewActivity", started.intent.getComponent().getClassName());
		assertEquals(2, started.intent.getIntExtra("MODE", 0));

		File f = FazFile.write("rec.faz", DOE, "01.03.2026", "10:00:00", FazFile.ecg(20));
		// The result is delivered back as if the recording app had finished with a file.
		sa.receiveResult(started.intent, Activity.RESULT_OK, fazResult(f));
		Host.idle(3000);
		assertEquals(1, patients().size());
	}

	/** A beat is measured only once the T wave after it has been filtered, as after a premature beat. */
	@Test
	public void prematureBeatWaitsForItsWindow() {
		// At 512 samples a second; the beat at 982 comes only 60 samples after the one at 922,
		// like a premature beat.
		SignalFilter filter = new SignalFilter();
		filter.allocate(512);
		SignalBuffer ecg = new SignalBuffer();
		SignalBuffer smoothed = new SignalBuffer();
		SignalBuffer derivative = new SignalBuffer();
		BeatBuffer beats = new BeatBuffer(512.0);
		short[] wave = FazFile.ecg(4);
		for (int time : new int[] {102, 512, 922, 982})
			beats.addBeat(time);
		// The wave goes in as two blocks of 1000 samples, with the filter run after each, so some
		// beats are only measured on the second call.
		ecg.writeSamples(wave, 0, 1000, -1);
		filter.process(ecg, smoothed, derivative, beats);
		ecg.writeSamples(wave, 1000, 1000, -1);
		filter.process(ecg, smoothed, derivative, beats);
		// Beats 1 and 2 must both have a positive, equal bias once the second block is filtered.
		assertTrue(beats.getBeatBias(1) > 0);
		assertEquals(beats.getBeatBias(1), beats.getBeatBias(2), 0);
	}

	@Test
	public void stopButtonEndsPlaybackEarly() throws Exception {
		playing();
		Fazagraf_Home_M_Activity.ecgButton.performClick();
		Host.idle(3000);
		assertEquals("ECG", Fazagraf_Home_M_Activity.ecgButton.getText().toString());
		// Fewer than 20 s at 512 a second were captured, which is too few cycles to process, so
		// nothing is stored.
		assertTrue(EcgRecorder.getEcgBuffer().getCount() < 20 * 512);
		assertEquals("There are too few ECG cycles\nECG processing is impossible", Host.toast());
		assertTrue(patients().isEmpty());
	}

	@Test
	public void patientLabelFollowsArchive() throws Exception {
		// Registers the test's archive provider; the label leaves its placeholder text for Patient
		// not selected, and inserting a default patient changes it to that name marked as a new
		// record.
		Robolectric.setupContentProvider(ArchiveProvider.class, ArchiveProvider.AUTHORITY);
		Host.launch(null);
		Host.until(() -> !"Patient names".contentEquals(Fazagraf_Home_M_Activity.patientLabel.getText()));
		assertEquals("Patient not selected", Fazagraf_Home_M_Activity.patientLabel.getText().toString());
		ContentValues v = new ContentValues();
		v.put("name", "Doe John Paul");
		Host.app().getContentResolver().insert(
				Uri.parse("content://" + ArchiveProvider.AUTHORITY + "/defaults/patient"), v);
		Host.until(() -> Fazagraf_Home_M_Activity.patientLabel.getText().toString().startsWith("Doe"));
		assertEquals("Doe John Paul - new record", Fazagraf_Home_M_Activity.patientLabel.getText().toString());
	}
}
