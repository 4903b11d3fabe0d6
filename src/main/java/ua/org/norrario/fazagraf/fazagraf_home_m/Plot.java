/*
 * Shows a single lazily built gauge view in the main screen's middle frame. plotBt reads the mean
 * amplitude from a BeatBuffer, derives its class and color, and pushes these with the marker into
 * the overlay. It then swaps the view in and sets Back to run HomeRefreshTask. The view and
 * overlay are static and are created on the first plotBt call.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.LinearLayout;

class Plot {
    private static LayerView btView = null;
    private static HomeOverlay btGauge = null;
    private static Runnable refreshTask = new HomeRefreshTask();

    static void refresh() {
        Fazagraf_Home_M_Activity.setBackHandler(refreshTask);
        // Replaces child 1 of the root layout, so the top and bottom bars stay in place.
        Fazagraf_Home_M_Activity.replaceGraphView(btView);
    }

    static void plotBt(BeatBuffer activeBuffer, float marker) {
	      plotBt(activeBuffer, marker, false, false, false);
    }

    static void plotBt(BeatBuffer activeBuffer, float marker,
    		boolean showLanguages, boolean showDemo, boolean showClose) {
    	if (btView == null) {
	        // initView also creates btGauge, so this has to run before the setFlags call below.
	        initView();
	    }
        btGauge.setFlags(showLanguages, showDemo, showClose);
        float mean = activeBuffer.getMeanAmplitude();
        int classValue = activeBuffer.classifyRatio(mean);
        int color = activeBuffer.getLeadColor(classValue);
        btGauge.setValues(mean, classValue, color, marker);
        refresh();
    }
    
    /**
     * This needs plotBt to have run at least once; otherwise btGauge is null.
     */
    static void playLevelSound() {
        btGauge.playLevelSound();
    }

    private static void initView() {
        if (btView == null) {
            Paint sumPaint = new Paint();
            sumPaint.setTypeface(Typeface.SANS_SERIF);
            // The text size is 16 × 1.2 = 19.2, scaled by density and unit size; with both equal
            // to 1 it is 19.2 px.
            sumPaint.setTextSize(16*1.2f*UiHelper.getDensity() * UiHelper.getUnitSize());
            sumPaint.setStrokeWidth(1);
            sumPaint.setStyle(Paint.Style.FILL);
            sumPaint.setAntiAlias(true);
            sumPaint.setTextAlign(Paint.Align.CENTER);
            Paint blackPaint = new Paint();
            blackPaint.setStyle(Paint.Style.STROKE);
            blackPaint.setStrokeWidth(3);
            blackPaint.setColor(0xFF000000);
            btGauge = new HomeOverlay();
            btGauge.reset();
            btGauge.setPaints(sumPaint, blackPaint);
            btGauge.setFillColor(0xFFFFDEAD);
            btView = new LayerView(UiHelper.getActivity(), refreshTask, btGauge);
            LinearLayout.LayoutParams lw = new LinearLayout.LayoutParams(
            		LinearLayout.LayoutParams.FILL_PARENT,
            		LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
            btView.setLayoutParams(lw);
    	}
    }
}
