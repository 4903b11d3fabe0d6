/*
 * Checks touch gestures on the ECG plot: a drag or fast swipe moves the first channel's window
 * start, pinches change the X and Y zoom within fixed limits, and taps on two boxes reset the zoom
 * or toggle a scroll bar whose ends jump to the ends of the recording. The plot is shown on a
 * surface first so its tap areas get laid out; while a recording is still playing the same
 * gestures leave the window where it is.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FreshProcessRunner.class)
public class EcgGesturesTest {
	static int start(EcgPlotView v) {
		// The sample index at the left edge of the first channel's window.
		return v.channels[0].windowStart;
	}

	@Test
	public void gesturesMoveAndZoomThePlot() throws Exception {
		EcgPlaybackTest.played();
		EcgPlotView v = EcgRecorder.graphView;
		Host.BitmapHolder surface = Host.show(v);
		// The tap areas are only set once the plot has been drawn, so the test waits for both.
		Host.waitFor(() -> !v.zoomArea.isEmpty() && !v.scrollArea.isEmpty());
		// After playback the window rests at the end of the recording, so this is the furthest
		// start.
		int end = start(v);
		assertTrue(end > 0);

		// dragging the trace to the right brings earlier samples into view
		Host.touch(v, new float[] {60, 150, 0}, new float[] {110, 150, 200}, new float[] {160, 150, 400},
				new float[] {160, 150, 450});
		int dragged = start(v);
		assertTrue(dragged < end);
		// a fast swipe to the right pages back a whole window
		Host.touch(v, new float[] {40, 150, 0}, new float[] {140, 150, 20}, new float[] {240, 150, 40});
		Host.idle(600);
		assertTrue(start(v) < dragged - 400);

		// A horizontal pinch changes zoomX alone, saves it in savedZoomX, and leaves zoomY at its
		// default of 100; the vertical pinch then lowers zoomY.
		Host.pinch(v, 157, 150, 170, 300, true);
		assertTrue(v.zoomX > 120 && v.zoomX < 200);
		assertEquals(v.zoomX, v.savedZoomX);
		assertEquals(100, v.zoomY);
		Host.pinch(v, 157, 164, 300, 170, false);
		assertTrue(v.zoomY < 70);

		// a tap on the BT box restores the zoom
		Rect zoom = new Rect(v.zoomArea);
		Host.tap(v, zoom.exactCenterX(), zoom.exactCenterY());
		assertEquals(100, v.zoomX);
		assertEquals(100, v.zoomY);

		// a tap on the heart-rate box shows the scroll bar; its ends jump to the ends
		Rect scroll = new Rect(v.scrollArea);
		Host.tap(v, scroll.exactCenterX(), scroll.exactCenterY());
		assertTrue(v.scrollBar.visible);
		Host.waitFor(() -> v.scrollBar.bottom > v.scrollBar.top);
		int y = (v.scrollBar.top + v.scrollBar.bottom) / 2;
		// Taps 3 px inside the scroll bar's ends jump to the first window and back to the last,
		// within 2 samples; a tap in the middle lands between.
		Host.tap(v, v.scrollBar.left + 3, y);
		assertEquals(0, start(v));
		Host.tap(v, v.scrollBar.right - 3, y);
		assertEquals(end, start(v), 2);
		Host.tap(v, (v.scrollBar.left + v.scrollBar.right) / 2f, y);
		assertTrue(start(v) > 0 && start(v) < end);
		Host.tap(v, scroll.exactCenterX(), scroll.exactCenterY());
		assertFalse(v.scrollBar.visible);
		Host.hide(v, surface);
	}

	@Test
	public void zoomStaysWithinBounds() throws Exception {
		EcgPlaybackTest.played();
		EcgPlotView v = EcgRecorder.graphView;
		// Eight rounds of spreading and closing pinches push both zooms to their clamps, 1000 for
		// X and 20 for Y.
		for (int i = 0; i < 8; i++) {
			Host.pinch(v, 157, 150, 170, 310, true);
			Host.pinch(v, 157, 164, 310, 170, false);
		}
		assertEquals(1000, v.zoomX);
		assertEquals(20, v.zoomY);
	}

	@Test
	public void nothingMovesWhileRecording() throws Exception {
		EcgPlaybackTest.playing();
		// playing() has just started playback, so the window is read while the recording is still
		// being received.
		Host.idle(2);
		EcgPlotView v = EcgRecorder.graphView;
		int before = start(v);
		Host.touch(v, new float[] {60, 150, 0}, new float[] {110, 150, 200}, new float[] {160, 150, 400},
				new float[] {160, 150, 450});
		Host.touch(v, new float[] {40, 150, 0}, new float[] {140, 150, 20}, new float[] {240, 150, 40});
		assertEquals(before, start(v));
	}
}
