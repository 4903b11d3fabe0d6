package ua.org.norrario.fazagraf.fazagraf_home_m;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(FreshProcessRunner.class)
public class EcgErrorPathsTest {
	static final String[] DOE = EcgPlaybackTest.DOE;

	static boolean thermometerEnabled() {
		return ((ViewGroup) Fazagraf_Home_M_Activity.ecgButton.getParent()).getChildAt(1).isEnabled();
	}

	static void play(Fazagraf_Home_M_Activity a, File f) {
		a.onActivityResult(102, Activity.RESULT_OK, EcgPlaybackTest.fazResult(f));
		Host.idle(3000);
	}

	@Test
	public void unreadableFilesShowReadError() throws Exception {
		EcgPlaybackTest.storeFile(new File(FazFile.dir(), "missing.faz"));
		Fazagraf_Home_M_Activity a = Host.launch(null);
		Host.idle(1000);
		assertEquals("Error reading the .faz file", Host.toast());
		assertEquals("ECG", Fazagraf_Home_M_Activity.ecgButton.getText().toString());

		File bad = new File(FazFile.dir(), "bad.faz");
		try (FileOutputStream o = new FileOutputStream(bad)) {
			o.write("Not a signal\r\n".getBytes());
		}
		ShadowToast.reset();
		play(a, bad);
		assertEquals("Error reading the .faz file", Host.toast());
		assertFalse(thermometerEnabled());
		assertTrue(EcgPlaybackTest.patients().isEmpty());
	}

	@Test
	public void readerCodesForBadFiles() throws Exception {
		Host.launch(null);
		File dir = FazFile.dir();
		FazagrafFileReader r = new FazagrafFileReader();
		SignalHeader h = new SignalHeader();
		SignalBuffer b = new SignalBuffer();
		short[] wave = FazFile.ecg(1);
		File good = FazFile.write("good.faz", DOE, "01.03.2026", "10:00:00", wave);
		assertEquals(wave.length, r.readFile(dir.getPath(), "good.faz", h, b));
		assertEquals(wave.length, b.getCount());
		assertEquals(wave[100], b.getData()[100]);
		assertEquals("Doe", h.getLastName());
		assertEquals("John", h.getFirstName());
		assertEquals("Paul", h.getMiddleName());
		assertEquals("01.02.1970", h.getPatientId());
		assertEquals("01.03.2026 10:00:00", h.getMeasurementTime());
		assertTrue(FazagrafFileReader.isValidTimestamp(h.getMeasurementTime()));
		assertFalse(FazagrafFileReader.isValidTimestamp("1.03.2026 10:00:00"));
		assertFalse(FazagrafFileReader.isValidTimestamp("01.03.2026T10:00:00"));

		assertEquals(-100, r.readFile(dir.getPath(), null, h, b));
		assertEquals(-5, r.readFile(dir.getPath(), "none.faz", h, b));
		String text = new String(java.nio.file.Files.readAllBytes(good.toPath()), "ISO-8859-1");
		assertEquals(-102, r.readFile(dir.getPath(), rewrite(dir, text.replace("v1", "v2")), h, b));
		assertEquals(-103, r.readFile(dir.getPath(), rewrite(dir, text.replace("-----", "=====")), h, b));
		assertEquals(-103, r.readFile(dir.getPath(), rewrite(dir, text.replace("smallint", "word")), h, b));
		assertEquals(-104, r.readFile(dir.getPath(), rewrite(dir, text.replace("0.001953125", "x")), h, b));
		assertEquals(-101, r.readFile(dir.getPath(), rewrite(dir, text.substring(0, 100)), h, b));
		assertEquals(-101, r.readFile(dir.getPath(), rewrite(dir, text.substring(0, text.length() - 2)), h, b));
		// the 8-bit type: an unsigned byte a sample, scaled to the fixed gain
		String head = text.substring(0, text.indexOf("-----\r\n") + 7).replace("smallint", "byte");
		assertEquals(3, r.readFile(dir.getPath(), rewrite(dir, head + "3\r\n\u0000\u0064\u00ff"), h, b));
		assertEquals(0.0002f, b.getGain(), 0);
		assertArrayEquals(new short[] {0, 100, 255}, java.util.Arrays.copyOf(b.getData(), 3));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals(-2, r.readFile(dir.getPath(), "good.faz", h, b));
	}

	private static String rewrite(File dir, String text) throws Exception {
		try (FileOutputStream o = new FileOutputStream(new File(dir, "edited.faz"))) {
			o.write(text.getBytes("ISO-8859-1"));
		}
		return "edited.faz";
	}

	@Test
	public void recordingsThatCannotBeStored() throws Exception {
		EcgPlaybackTest.storeFile(FazFile.write("short.faz", DOE, "01.03.2026", "10:00:00", FazFile.ecg(4)));
		Fazagraf_Home_M_Activity a = Host.launch(null);
		Host.idle(3000);
		assertEquals("There are too few ECG cycles\nECG processing is impossible", Host.toast());
		assertFalse(thermometerEnabled());

		play(a, FazFile.write("noname.faz", new String[] {"Doe", "", "Paul", "x"}, "01.03.2026", "10:00:00", FazFile.ecg(20)));
		assertEquals("Patient names are not complete\nPatient state indication is impossible", Host.toast());
		assertFalse(thermometerEnabled());

		play(a, FazFile.write("notime.faz", DOE, "2026-03-01", "10:00:00", FazFile.ecg(20)));
		assertEquals("Error in the date and time of measurement\nWrite to the database is impossible", Host.toast());
		assertFalse(thermometerEnabled());
		assertTrue(EcgPlaybackTest.patients().isEmpty());
	}

	@Test
	public void severalPatientsOfThatNameAreRefused() throws Exception {
		Fazagraf_Home_M_Activity a = Host.launch(null);
		Host.idle(1000);
		FhmDatabase db = new FhmDatabase(a);
		assertTrue(db.prepareDirectory());
		for (int i = 0; i < 2; i++) {
			PatientRecord p = new PatientRecord();
			p.id = -1;
			p.surname = "Doe";
			p.name = "John";
			p.patronymic = "Paul";
			p.birthDate = p.recordCreationDateTime = p.lastMeasDateTime = "01.01.2026 10:00:00";
			p.measurementsCounter = "1";
			p.sumBt = p.sumSqrBt = p.minBt = p.maxBt = "0.5";
			assertTrue(db.savePatient(p) > 0);
		}
		play(a, FazFile.write("a.faz", DOE, "01.03.2026", "10:00:00", FazFile.ecg(20)));
		assertEquals("Database error: several patients with the given name were found\n"
				+ "Accumulation of statistics is impossible", Host.toast());
		assertFalse(thermometerEnabled());
		assertEquals("1", EcgPlaybackTest.patients().get(0)[1]);
		assertEquals("1", EcgPlaybackTest.patients().get(1)[1]);
	}

	@Test
	public void earlierOrEqualRecordingLeavesTheRow() throws Exception {
		Fazagraf_Home_M_Activity a = EcgPlaybackTest.played();
		String[] first = EcgPlaybackTest.patients().get(0);
		play(a, FazFile.write("b.faz", DOE, "01.03.2026", "09:59:59", FazFile.ecg(20)));
		play(a, FazFile.write("c.faz", DOE, "01.03.2026", "10:00:00", FazFile.ecg(20)));
		String[] now = EcgPlaybackTest.patients().get(0);
		assertEquals(1, EcgPlaybackTest.patients().size());
		assertEquals("1", now[1]);
		assertEquals(first[2], now[2]);
		assertEquals("01.03.2026 10:00:00", now[3]);
		// the analyses still open on the stored statistics
		assertTrue(thermometerEnabled());
		assertEquals(1, Fazagraf_Home_M_Activity.measurementCount);
	}
}
