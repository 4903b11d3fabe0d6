package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.LinearLayout;

class Plot {
    private static LayerView spectrumView = null;
    private static HomeOverlay spectrumModel = null;
    private static Runnable refreshTask = new HomeRefreshTask();

    static void refresh() {
        Fazagraf_Home_M_Activity.setBackHandler(refreshTask);
        Fazagraf_Home_M_Activity.replaceGraphView(spectrumView);
    }

    static void plotSpectrum(BeatBuffer activeBuffer, float amplitude) {
	      plotSpectrum(activeBuffer, amplitude, false, false, false);
    }

    /**
     * The view and model are created on first use; refresh then swaps them into the middle frame
     * and sets the back handler.
     */
    static void plotSpectrum(BeatBuffer activeBuffer, float amplitude,
    		boolean profile, boolean aVl, boolean ritmogramma) {
    	if (spectrumView == null) {
	        initView();
	    }
        spectrumModel.setFlags(profile, aVl, ritmogramma);
        float mean = activeBuffer.getMeanAmplitude();
        int classValue = activeBuffer.classifyRatio(mean);
        int color = activeBuffer.getLeadColor(classValue);
        spectrumModel.setValues(mean, classValue, color, amplitude);
        refresh();
    }
    
    /**
     * This needs plotSpectrum to have run at least once; otherwise spectrumModel is null.
     */
    static void clear() {
        spectrumModel.openSelectedLevel();
    }

    private static void initView() {
        if (spectrumView == null) {
            Paint sumPaint = new Paint();
            sumPaint.setTypeface(Typeface.SANS_SERIF);
            // Text size scales with both screen density and the app's unit size.
            sumPaint.setTextSize(16*1.2f*UiHelper.getDensity() * UiHelper.getUnitSize());
            sumPaint.setStrokeWidth(1);
            sumPaint.setStyle(Paint.Style.FILL);
            sumPaint.setAntiAlias(true);
            sumPaint.setTextAlign(Paint.Align.CENTER);
            Paint blackPaint = new Paint();
            blackPaint.setStyle(Paint.Style.STROKE);
            blackPaint.setStrokeWidth(3);
            blackPaint.setColor(0xFF000000);
            spectrumModel = new HomeOverlay();
            spectrumModel.reset();
            spectrumModel.setPaints(sumPaint, blackPaint);
            spectrumModel.setFillColor(0xFFFFDEAD);
            // refreshTask is passed to the view, and refresh also installs it as the back handler.
            spectrumView = new LayerView(UiHelper.getActivity(), refreshTask, spectrumModel);
            LinearLayout.LayoutParams lw = new LinearLayout.LayoutParams(
            		LinearLayout.LayoutParams.FILL_PARENT,
            		LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
            spectrumView.setLayoutParams(lw);
    	}
    }
}
