/*
 * Drives the heart-rate report, the BT thermometer and the state gauge on an app that has already
 * played and processed a recording, calling what each button's listener calls once its licence
 * check has passed. Helpers find the panel shown in the middle of the activity's content, register
 * every sound resource so each player the app creates can be recorded, build beat buffers with a
 * chosen rhythm, and open and render the report's result table. Each test ends with Back presses,
 * checking that the screen returns to the ECG panel.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Heart rate, Thermometer and State, from where their buttons' licence check has passed: the
 * tests call what the listeners call next.
 */
@RunWith(FreshProcessRunner.class)
public class AnalysisTest {
	/**
	 * Fill colours of the result table's grade cells; the tests count pixels of each in a rendered
	 * bitmap to tell which grades were given.
	 */
	static final int GREEN = 0xffb5ffb0, YELLOW = 0xffffffb0, RED = 0xffffb0b0;

	/**
	 * The activity's content holds the panel being shown as its second child, which tests compare
	 * with the view they expect.
	 */
	static View middle(Fazagraf_Home_M_Activity a) {
		return ((ViewGroup) LicenceTest.content(a)).getChildAt(1);
	}

	/**
	 * The ECG panel is a group whose first child is the shared plot view, so this identity check
	 * tells that Back has returned there.
	 */
	static boolean onEcgPanel(Fazagraf_Home_M_Activity a) {
		View m = middle(a);
		return m instanceof ViewGroup && ((ViewGroup) m).getChildAt(0) == EcgRecorder.graphView;
	}

	/** The media player of each sound the app starts. */
	static List<ShadowMediaPlayer> sounds() {
		// A player can only be set up for a source that has media info, so each raw sound is
		// registered as 300 ms long and ready at once.
		int[] ids = {R.raw.norma, R.raw.satisfactorily, R.raw.attention, R.raw.sound_pis_00,
				R.raw.sound_pis_01, R.raw.sound_pis_02, R.raw.sound_pis_03, R.raw.sound_pis_04};
		for (int id : ids)
			ShadowMediaPlayer.addMediaInfo(source(id), new ShadowMediaPlayer.MediaInfo(300, 0));
		List<ShadowMediaPlayer> started = new ArrayList<>();
		// The listener adds each new player's shadow as it is created, so the returned list fills
		// in start order after this call and callers read it later.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> started.add(shadow));
		return started;
	}

	static DataSource source(int id) {
		// Builds the same android.resource URI from package name and resource id, so getDataSource
		// comparisons match the app's players.
		return DataSource.toDataSource("android.resource://" + Host.app().getPackageName() + "/" + id);
	}

	/** Beats whose intervals alternate about a mean, in samples at 512/s. */
	static BeatBuffer beats(int mean, int swing) {
		// At 512 samples a second. Forty beats from sample 1000 whose gaps alternate mean+swing
		// and mean-swing: beats(410, 26) gives gaps 436, 384, 436..., averaging 410 samples, about
		// 0.80 s or 75 beats a minute; a swing of 0 gives an even rhythm.
		BeatBuffer b = new BeatBuffer(512.0);
		int t = 1000;
		for (int i = 0; i < 40; i++) {
			b.addBeat(t);
			t += mean + (i % 2 == 0 ? swing : -swing);
		}
		return b;
	}

	static Bitmap resultTable(CellGridView v) {
		// A tap at 85% width and 90% height hits the button cell and opens the table; the later
		// tap at the top-left corner closes it, so callers see no active cell afterwards.
		Host.tap(v, v.getWidth() * 0.85f, v.getHeight() * 0.9f);
		assertSame(v.buttonCell, v.activeCell);
		Bitmap table = Host.render(v);
		Host.tap(v, 5, 5);
		return table;
	}

	@Test
	public void heartRateReportOpensCellsAndGoesBack() throws Exception {
		// updateReport with the played recording's RR calculator puts the report in the middle of
		// the screen.
		Fazagraf_Home_M_Activity a = EcgPlaybackTest.played();
		HrvReportBuilder.updateReport(EcgRecorder.getRrCalculator());
		Host.idle(100);
		CellGridView v = HrvReportBuilder.view;
		assertSame(v, middle(a));
		assertTrue(Host.count(Host.render(v), Color.CYAN) > 0); // histogram bars

		// HR 74 and mean RR are normal; the test rhythm is even, so its SDNN of 0 is flagged
		Bitmap table = resultTable(v);
		assertTrue(Host.count(table, GREEN) > 0);
		assertTrue(Host.count(table, RED) > 0);
		assertEquals(0, Host.count(table, YELLOW));
		assertNull(v.activeCell);

		// A tap at 45% width and 25% height opens the middle cell; the first Back only closes that
		// cell, the second leaves the report.
		Host.tap(v, v.getWidth() * 0.45f, v.getHeight() * 0.25f);
		assertSame(v.middleCell, v.activeCell);
		a.onBackPressed();
		assertNull(v.activeCell);
		assertSame(v, middle(a));
		a.onBackPressed();
		assertTrue(onEcgPanel(a));
	}

	@Test
	public void reportGradesAndEmptyReport() throws Exception {
		EcgPlaybackTest.played();
		// Each case is mean gap, swing and the only grade colour expected: 279 samples with no
		// swing is about 110 beats a minute, graded red; 559 with swing 14 is about 55 a minute,
		// yellow.
		int[][] cases = {{410, 26, GREEN}, {559, 14, YELLOW}, {279, 0, RED}};
		for (int[] c : cases) {
			HrvReportBuilder.updateReport(beats(c[0], c[1]));
			Host.idle(100);
			Bitmap table = resultTable(HrvReportBuilder.view);
			// Each colour must appear exactly when it is the case's grade; the message names both
			// colours in hex to show which case failed.
			for (int color : new int[] {GREEN, YELLOW, RED})
				assertEquals(Integer.toHexString(c[2]) + " " + Integer.toHexString(color),
						color == c[2], Host.count(table, color) > 0);
		}
		// A single beat gives no interval, so the report draws no histogram bars.
		BeatBuffer one = new BeatBuffer(512.0);
		one.addBeat(1000);
		HrvReportBuilder.updateReport(one);
		assertEquals(0, Host.count(Host.render(HrvReportBuilder.view), Color.CYAN));
	}

	@Test
	public void thermometerShowsBtAndPlaysItsLevel() throws Exception {
		Fazagraf_Home_M_Activity a = EcgPlaybackTest.played();
		List<ShadowMediaPlayer> started = sounds();
		float bt = Fazagraf_Home_M_Activity.meanBt;
		// what the Thermometer button does once the check has passed
		Fazagraf_Home_M_Activity.soundButton.setVisibility(View.VISIBLE);
		Fazagraf_Home_M_Activity.soundActive = true;
		Fazagraf_Home_M_Activity.soundPaused = false;
		// Plots the gauge for the patient's mean BT as stored after playback, with the sound
		// statics set as the listener sets them.
		Plot.plotBt(EcgRecorder.getRrCalculator(), bt);
		Host.idle(100);
		LayerView v = (LayerView) middle(a);
		Bitmap gauge = Host.render(v);
		assertTrue(Host.count(gauge, 0xFF778899) > 0);  // the gauge frame
		assertTrue(Host.count(gauge, 0xFF00FF01) > 0);  // BT 0.2..0.7: the first class's colour
		assertTrue(Host.count(gauge, 0xFF0000FF) > 0);  // the patient's mean marker

		// The first tap in the middle shows an overlay on the layer view and the second hides it.
		Host.tap(v, v.getWidth() / 2f, v.getHeight() / 2f);
		assertTrue(v.hasOverlay());
		Host.tap(v, v.getWidth() / 2f, v.getHeight() / 2f);
		assertFalse(v.hasOverlay());

		// With sound active and not paused, one click starts one player, here the clip for the
		// normal level.
		Fazagraf_Home_M_Activity.soundButton.performClick();
		assertEquals(1, started.size());
		assertEquals(source(R.raw.norma), started.get(0).getDataSource());
		assertTrue(started.get(0).isReallyPlaying());

		a.onBackPressed();
		assertTrue(onEcgPanel(a));
		// Leaving the thermometer hides its sound button.
		assertEquals(View.GONE, Fazagraf_Home_M_Activity.soundButton.getVisibility());
	}

	@Test
	public void stateGaugeAnimatesAndSpeaks() throws Exception {
		Fazagraf_Home_M_Activity a = EcgPlaybackTest.played();
		List<ShadowMediaPlayer> started = sounds();
		// what the State button does after its checks, for a state and level it computed
		GraphPanel.refresh();
		GraphPanel.setState(6, 3, 40f);
		GraphPanel.startCycle(5, 0);
		Host.idle(100);
		MoodFaceView v = (MoodFaceView) ((ViewGroup) middle(a)).getChildAt(0);
		// Renders frames until the gauge stops running, then checks the animation ended with its
		// cycle count back at 0 and no sound started.
		Bitmap frame = Host.surface(v, () -> !v.isRunning());
		assertEquals(0, v.cycleCount);
		assertTrue(Host.count(frame, 0xffffff00) > 0); // the satisfactory face
		assertTrue(started.isEmpty());

		// setState returns false for each of these inputs and leaves the target level at 40.
		assertFalse(v.setState(6, 5, 40f));
		assertFalse(v.setState(6, 3, 101f));
		assertFalse(v.setState(6, 3, -1f));
		assertEquals(40f, v.targetLevel, 0f);

		// with a voice for the locale, the sound button replays the state
		Fazagraf_Home_M_Activity.soundPaused = true;
		// The view is shown on a surface so the replayed animation can run; after the click it
		// runs, and Back stops it before the surface is taken away.
		Host.BitmapHolder surface = Host.show(v);
		Fazagraf_Home_M_Activity.soundButton.performClick();
		assertEquals(source(R.raw.sound_pis_03), started.get(0).getDataSource());
		assertTrue(v.isRunning());
		a.onBackPressed(); // drains the animation
		Host.hide(v, surface);
		assertFalse(v.isRunning());
		assertTrue(onEcgPanel(a));
	}
}
