/*
 * Builds a heart-rate-variability report from a BeatBuffer by turning beat times into RR intervals
 * in seconds and feeding them to six cells: a scatter chart, a histogram, a rhythmogram, a
 * spectrum, an LF/HF pie and a result table. The cells and their grid are built once, on the first
 * updateReport, and kept in static fields, so every later report reuses and refills the same
 * objects. After filling each chart, updateReport calls refresh, which registers the back handler,
 * clears any active cell and hands the grid to the activity. When there is no interval the charts
 * are emptied and the method returns without refreshing the screen.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.LinearLayout;

import com.belratix.dsp.SpectrumAnalyzer;

//==============================================================================
// Генератор отчета
//==============================================================================
class HrvReportBuilder
    {
    /**
     * Stays null until initCharts runs; updateReport tests it to decide whether the charts still
     * have to be built.
     */
    static CellGridView view = null;            // корень дерева

    // задача, передаваемая активности при показе отчета
    private static Runnable refreshTask = new DeferredInit();

    /**
     * Created in initCharts and refilled in place by each updateReport.
     */
    private static ScatterChart scatterChart = null;
    private static BarGraphView histogramChart = null;
    private static BarGraphView ritmogramChart = null;
    private static BarGraphView spectrumChart = null;
    private static PieChart ratioChart = null;
    private static ResultCell tableChart = null;

    // ------------------------------------------------------------------
    // показ отчета: сбросим активную ячейку и выведем диаграммы на экран
    // ------------------------------------------------------------------
    static void refresh()
        {
        // Uses view directly, so it must already exist; only updateReport creates it, through
        // initCharts.
        Fazagraf_Home_M_Activity.setBackHandler(refreshTask);
        // Any cell left active from an earlier showing is cleared before the grid is handed back
        // to the activity.
        if (view.hasActiveCell()) view.clearActive();
        Fazagraf_Home_M_Activity.replaceGraphView(view);
        }

    // ------------------------------------------------------------------
    // отчет по HRV
    // ------------------------------------------------------------------
    static void updateReport(BeatBuffer result)
        {
        // The charts are built lazily, before the first report is written into them.
        if (view==null) initCharts();

        // число пульсовых интервалов
        int pi = 0;
        // N beats give N-1 intervals, so 61 beats give 60 intervals. A null buffer leaves pi at 0
        // and goes to the clearing branch.
        if (result != null) pi = result.getBeatCount()-1;

        // нет интервалов - очищаем диаграммы
        if (pi < 1)
            {
             // Each chart gets empty data. The table keeps its old rows, and refresh is not
             // called.
             scatterChart.setPoints(0, null);
            histogramChart.setPoints(null, 0,0);
            ritmogramChart.setPoints(null, 0,0);
            spectrumChart.setPoints(null, 0,0);
            ratioChart.setSlices(null,0, 0, null, null);
            return;
            }

        //----------------------------------------------------
        // 0. интервалы в секундах
        //----------------------------------------------------
        float k = (float)(1.0/result.getSampleRate());
        // k turns sample counts into seconds. At 250 samples/s, a gap of 200 samples gives 200/250
        // = 0.8 s.
        float[] trr = new float[pi];

        for (int i=0; i<pi; i++)
            trr[i] = (result.getBeatTimeValue(i+1)-result.getBeatTimeValue(i)) * k;

        //----------------------------------------------------
        // 1. точечная диаграмма
        //----------------------------------------------------
        scatterChart.setPoints(pi, trr);

        //----------------------------------------------------
        // 2. гистограмма
        //----------------------------------------------------
        Bar[] hist = new Bar[30];

        // There are 30 bins of 0.05 s covering 0 to 1.5 s. An interval of 0.83 s goes to bin
        // (int)(0.83/0.05) = 16, which spans 0.80 to 0.85 s. Intervals of 1.5 s or more are
        // dropped. The counts are then scaled by 100/pi, so each bin holds a percentage of all
        // intervals.
        float rStep = 0.05f;                        // шаг, от которого зависит число отсчетов гистограммы
        float rStart = 0;
        for (int i=0; i<30; i++)
            {
            // Each bin starts at zero and is counted up below. setPoints(hist, 8, 29) later shows
            // bins 8 to 29, which is 0.4 to 1.5 s, the same range as the X axis set in initCharts.
            hist[i] = new Bar(histogramChart, rStart, rStart+rStep, 0, 0, Color.CYAN);
            rStart += rStep;
            }

        // раскладываем интервалы по барам
        for (int i=0; i<pi; i++)
            {
            // определим промежуток
            int n = (int)(((result.getBeatTimeValue(i+1)-result.getBeatTimeValue(i)) * k) / rStep);

            // приплюсуем
            if (n >=0 && n < hist.length)
                hist[n].value += 1.0f;
            }

        // нормируем в проценты
        for (int i=0; i<hist.length; i++)
            hist[i].value *= 100.0f/pi;

        // устанавливаем
        histogramChart.setPoints(hist, 8, 29);

        //----------------------------------------------------
        // 3. ритмограмма
        //----------------------------------------------------
        ritmogramChart.setXAxis("", 0, pi, 5, "%.0f", false);
        // One bar per interval. The X axis is reset to 0..pi on each report, so the bars span the
        // whole width whatever the count.
        Bar[] b = new Bar[pi];

        // A bar's start and end are both its index. Its value is filled with the interval length
        // in seconds in the next loop.
        for (int j=0; j<pi; j++) b[j]=new Bar(ritmogramChart, j, j, 0, 0, 0);                                      // по бару на каждый интервал
        for (int i=0; i<pi; i++)
            {
            float v_sec = (result.getBeatTimeValue(i+1)-result.getBeatTimeValue(i)) * k;
            b[i].value=v_sec;
            }
        // The bar range is inclusive, so 0..pi-1 covers every interval.
        ritmogramChart.setPoints(b, 0, pi-1);

        //----------------------------------------------------
        // 4. спектрограмма
        //----------------------------------------------------

        float[] s1 = new float[pi];
        // The spectrum is computed from the intervals expressed in milliseconds.
        for (int i=0; i<pi; i++)  s1[i] = trr[i] * 1000;                                                            // ритмограма в мс

        // The code reads the returned values so that values[j] belongs to bar j+25, and it reads
        // up to values[374].
        float[] spectr = SpectrumAnalyzer.analyze(s1, 25, 400, 100).values;

        float LF = 0, HF = 0;                       // суммы мощности в диапазонах LF и HF
        // LF sums bars 40 to 149 and HF sums bars 150 to 399. With bar width 0.001 (set at rStep
        // below), these are 0.04 to 0.15 and 0.15 to 0.40 on the Hz axis.
        for (int i=40; i<150; i++) LF += spectr[i-25];
        for (int i=150; i<400; i++) HF += spectr[i-25];

        // r2 drives the pie chart; the table's r3 is the same ratio computed again.
        float r2 = LF/HF;
        Bar[] spBar = new Bar[400];

        // Bar i spans i/1000 to (i+1)/1000, so 400 bars fill the 0 to 0.4 axis set in initCharts.
        rStart = 0; rStep = 1.0f/1000.0f;
        for (int i=0; i<400; i++)
            {
            float ga;
            // Bars below 25 have no spectral value and get height 0.
            if (i < 25)
                ga = 0;
            else
                ga = spectr[i-25];

            // The colour marks the band, using the same limits as the LF and HF sums: below 40, 40
            // to 149, and 150 to 399.
            int cl = 0;
            if (i < 40) cl = 0xFF0000FF;
                else if (i < 150) cl = 0xFFFF0000;
                else if (i < 400) cl = 0xFF00FF00;

            spBar[i] = new Bar(spectrumChart, rStart, rStart + rStep, 0, ga, cl);
            rStart += rStep;
            }

        // The tallest bar picks the Y step. For example, maX = 320 gives step 50 and yTop =
        // ((int)6.4 + 1) * 50 = 350. An exact multiple still moves up one step: 300 gives 350.
        float maX = 0; for (int i=0; i<400; i++) {if (maX < spBar[i].value) maX = spBar[i].value;}
        float maxY;

        if (maX < 100) maxY = 10;
        else if (maX < 250) maxY = 25;
        else if (maX < 500) maxY = 50;
             else maxY = 100;

        // верх шкалы - ближайшее сверху кратное шагу
        float yTop = (((int)(maX/maxY))+1) * maxY;

        // The Y axis is rescaled on every report, with a left offset of 6 character widths.
        spectrumChart.setYAxis(6, UiHelper.getActivity().getString(R.string.ANM_HeartRA_ms2_label), 0, yTop, maxY, "%.0f", true);
        spectrumChart.setPoints(spBar, 0, 399);

        //----------------------------------------------------
        // 5. кольцевая диаграма
        //----------------------------------------------------
        PieSlice[] pieSlice = new PieSlice[2];
        // LF's share is r2/(1+r2) = LF/(LF+HF) of the circle, and angle is half of it, so slice 0
        // is centred on 90°. For r2 = 1, angle = 90 and slice 0 spans 0° to 180°.
        float angle = 360.0f * r2 / (1.0f+r2) / 2.0f;
        pieSlice[0] = new PieSlice(ratioChart, 90.0f - angle, 90.0f+angle, 0xFFFFB0B0);
        // Slice 1 runs from slice 0's end round to its start, so the two slices always fill the
        // circle; PieChart adds 360 when the end is below the start.
        pieSlice[1] = new PieSlice(ratioChart, 90.0f + angle, 90.0f-angle, 0xFFB5FFB0);

        // setSlices takes the value before the label, so here the label string goes into
        // centerValue and the number into centerLabel. Full screen, PieChart draws them joined as
        // label then number; otherwise it draws only the number.
        String centerValue = String.format("%.2f", r2);
        ratioChart.setSlices(pieSlice, 0, 1, UiHelper.getActivity().getString(R.string.ANM_HeartRA_LF_HF_label), centerValue);

        //----------------------------------------------------
        // 6. таблица
        //----------------------------------------------------
        ResultRow[] rows = new ResultRow[7];
        // Status grades a row: 1 for the middle range, 2 for the bands on either side, 3 beyond
        // them, and 0 for rows without a grade.
        for (int i=0; i<rows.length; i++) rows[i]= new ResultRow();

        // число интервалов
        rows[0].name = UiHelper.getActivity().getString(R.string.ANM_HeartRA_RR_int_count);
        rows[0].value = pi+"";
        rows[0].status = 0;

        // средняя ЧСС
        int hr = result.getHeartRate();
        // For example, HR 72 gets 1, 55 gets 2, 95 gets 2 and 45 gets 3.
        rows[1].name = UiHelper.getActivity().getString(R.string.ANM_HeartRA_HR_average);
        rows[1].value = hr+"";
        if (hr<50) rows[1].status = 3;
            else if (hr<60) rows[1].status = 2;
            else if (hr<91) rows[1].status = 1;
            else if (hr<101) rows[1].status = 2;
            else rows[1].status = 3;

        // среднее RR в мс
        float msAvg = 60000.0f/ hr;
        // The mean RR comes from the heart rate, not from the intervals: HR 75 gives 60000/75 =
        // 800 ms. It is graded with the same HR limits.
        int RR = (int)msAvg;
        rows[2].name = UiHelper.getActivity().getString(R.string.ANM_HeartRA_NN_RR_average);
        rows[2].value = RR+"";
        if (hr<50) rows[2].status = 3;
            else if (hr<60) rows[2].status = 2;
            else if (hr<91) rows[2].status = 1;
            else if (hr<101) rows[2].status = 2;
            else rows[2].status = 3;

        // среднеквадратичное отклонение (SDNN)
        float dis = 0;
        for (int i=0; i<pi; i++)
            {
            // SDNN is the root mean square deviation of each interval in ms from msAvg, divided by
            // pi and truncated. Intervals of 780 and 820 ms with msAvg 800 give sqrt((400+400)/2)
            // = 20.
            float ms = ((float)(result.getBeatTimeValue(i+1) - result.getBeatTimeValue(i)) * k) * 1000;
            dis += (ms-msAvg)*(ms-msAvg);
            }
        int sdnn = (int)Math.sqrt(dis/pi);
        rows[3].name = UiHelper.getActivity().getString(R.string.ANM_HeartRA_SDNN_ms);
        rows[3].value = sdnn+"";
        // 20 to 39 gets 2, 40 to 80 gets 1, 81 to 90 gets 2, and anything else gets 3.
        if (sdnn<20) rows[3].status = 3;
            else if (sdnn<40) rows[3].status = 2;
            else if (sdnn<81) rows[3].status = 1;
            else if (sdnn<91) rows[3].status = 2;
            else rows[3].status = 3;

        // mo - мода, amo - ее амплитуда
        float mo = 0; float amo = 0;
        // Mo is the middle of the fullest bin and AMo is its percentage; the strict < keeps the
        // first bin on ties. A peak in bin 16 gives Mo = 0.825 s.
        for (int i=0; i<30; i++)
            if (amo < hist[i].value)
               {
                amo = hist[i].value;
                mo = (hist[i].start + hist[i].end) / 2.0f;
               }

        // максимальный и минимальный интервал в пределах трех SDNN от среднего
        float mxmx = 0, mxmn = 100;

        int N = 3;
        // Only intervals inside msAvg ± 3·SDNN, in seconds, count toward the range. 800 ms with
        // SDNN 20 gives 0.74 to 0.86 s. mxmn starts at 100, so any accepted interval lowers it.
        float av = msAvg / 1000.0f - N * sdnn / 1000.0f;
        float bv = msAvg / 1000.0f + N * sdnn / 1000.0f;

        for (int i=0; i<pi; i++)
            {
            float ms = ((float)(result.getBeatTimeValue(i+1) - result.getBeatTimeValue(i)) * k);

            if (!(ms>av && ms<bv)) continue;

            if (mxmn > ms) mxmn = ms;
            if (mxmx < ms) mxmx = ms;
            }

        String sVal;
        // The index is AMo/(2·Mo·range). It needs Mo > 0 and two different accepted intervals;
        // otherwise the "not defined" text is shown. AMo 40, Mo 0.825 and range 0.1 give 40/0.165
        // ≈ 242.4.
        if (mo > 0 && mxmx > mxmn)
            sVal = String.format("%.1f", amo / (mo*2.0f*(mxmx - mxmn)));
        else
            sVal = UiHelper.getActivity().getString(R.string.ANM_HeartRA_not_defined);

        rows[4].name = UiHelper.getActivity().getString(R.string.ANM_HeartRA_stresses_index);
        rows[4].value = sVal;
        rows[4].status = 0;

        // коэффициент Пирсона
        float pe = ((sdnn*100)/RR);
        // sdnn and RR are ints, so sdnn*100/RR is divided as integers before the float conversion:
        // 20·100/800 gives 2.
        rows[5].name = UiHelper.getActivity().getString(R.string.ANM_HeartRA_Pirson_coeff);
        rows[5].value = (int)pe+"";
        rows[5].status = 0;

        // LF/HF
        float r3 = LF/HF;
        rows[6].name = UiHelper.getActivity().getString(R.string.ANM_HeartRA_LF_HF_2);
        rows[6].value = String.format("%.2f", r3);
        rows[6].status = 0;

        // The row range is inclusive, so rows 0 to 6 are shown.
        tableChart.setRows(rows, 0, 6);

        //----------------------------------------------------
        // 7. обновим экран
        //----------------------------------------------------
        refresh();
        }

    // создание диаграмм
    private static void initCharts()
        {
        // The same guard as in updateReport, so the charts are built at most once.
        if (view==null)
            {
            // This single text paint is shared by all five charts. Its size is scaled by density
            // and unit size, and draw code changes the size and sets it back.
            Paint tp = new Paint(); tp.setTypeface(Typeface.SANS_SERIF);
            tp.setTextSize(16.0f * UiHelper.getDensity() * UiHelper.getUnitSize());
            tp.setStrokeWidth(1.0f);
            tp.setStyle(Paint.Style.FILL);
            tp.setAntiAlias(true);
            tp.setTextAlign(Paint.Align.CENTER);

            // The border paint; its stroke width also sets how far below the top the header box
            // starts.
            Paint bb = new Paint();
            bb.setStyle(Paint.Style.STROKE);
            bb.setStrokeWidth(3.0f);
            bb.setColor(0xFF000000);

            Paint c = new Paint();
            c.setStyle(Paint.Style.STROKE);
            c.setStrokeWidth(2.0f);
            c.setColor(0xFFA0A0A0);

            Paint d = new Paint();
            d.setStyle(Paint.Style.STROKE);
            d.setStrokeWidth(2);
            d.setColor(0xFF101010);

            Paint tableText = new Paint();
            tableText.setTypeface(Typeface.SANS_SERIF);
            tableText.setTextSize(19.2f * UiHelper.getDensity() * UiHelper.getUnitSize());
            tableText.setStrokeWidth(1.0f);
            tableText.setStyle(Paint.Style.FILL);
            tableText.setAntiAlias(true);
            tableText.setTextAlign(Paint.Align.CENTER);

            // скаттерграмма
            scatterChart = new ScatterChart();
            // reset comes before the setters because it clears the header. In PieChart, reset also
            // clears the paints.
            scatterChart.reset();
            scatterChart.setHeader(
                UiHelper.getActivity().getString(R.string.ANM_HeartRA_scattergram),
                0xFFFFFFFF);

            scatterChart.setFillColor(0xFFFFDEAD);
            // One background band up to 1.5, which is the Y maximum, so it fills the whole plot.
            scatterChart.setValues(1, new float[]{1.5f}, new int[]{0xFFE0E0E0});
            // Must come before any draw: it sets the padding and dash sizes from the "0" glyph,
            // and d becomes the paint for the scatter points.
            scatterChart.setPaints(tp, bb, c, d);
            scatterChart.setXAxis(UiHelper.getActivity().getString(R.string.ANM_HeartRA_seconds_label),
                0.4f, 1.5f, 0.1f, "%.1f", true);

            // Both axes share 0.4 to 1.5 s, so ScatterChart's diagonal marks consecutive intervals
            // of equal length.
            scatterChart.setYAxis(4, UiHelper.getActivity().getString(R.string.ANM_HeartRA_seconds_label),
                0.4f, 1.5f, 0.1f, "%.1f", true);

            // гистограмма
            histogramChart = new BarGraphView();
            histogramChart.reset();
            histogramChart.setHeader(UiHelper.getActivity().getString(R.string.ANM_HeartRA_gistogram),
                0xFFFFFFFF);

            histogramChart.setFillColor(0xFFFFDEAD);
            // 100 is the top of the 0 to 100 % axis, so the band fills the plot.
            histogramChart.setValues(1, new float[]{100.0f}, new int[]{0xFFE0E0E0});
            histogramChart.setPaints(tp, bb, c, d);
            histogramChart.setXAxis(UiHelper.getActivity().getString(R.string.ANM_HeartRA_seconds_label),
                0.4f, 1.5f, 0.1f, "%.1f", true);
            histogramChart.setYAxis(4, "%", 0, 100, 10, "%.0f", true);

            // ритмограмма
            ritmogramChart = new BarGraphView();
            ritmogramChart.reset();
            ritmogramChart.setHeader(UiHelper.getActivity().getString(R.string.ANM_HeartRA_ritmogram),
                0xFFFFFFFF);

            ritmogramChart.setFillColor(0xFFFFDEAD);
            // Five stacked bands, each drawn upward from the previous one's top: up to 0.60, 0.66,
            // 1.0, 1.2 and 1.5 s.
            ritmogramChart.setValues(5, new float[]{0.60f, 0.66f, 1.0f, 1.2f, 1.5f},
                new int[]{0xFFFFB0B0, 0xFFFFFFB0, 0xFFB5FFB0, 0xFFFFFFB0, 0xFFFFB0B0});
            ritmogramChart.setPaints(tp, bb, c, d);

            // This X range is replaced with 0..pi on each report.
            ritmogramChart.setXAxis("", 0, 100, 5, "%.0f", false);
            ritmogramChart.setYAxis(4, UiHelper.getActivity().getString(R.string.ANM_HeartRA_seconds_label),
                0, 1.5f, 0.1f, "%.1f", true);

            // спектрограмма
            spectrumChart = new BarGraphView();
            spectrumChart.reset();
            spectrumChart.setHeader(UiHelper.getActivity().getString(R.string.ANM_HeartRA_power_spectre),
                0xFFFFFFFF);

            spectrumChart.setFillColor(0xFFFFDEAD);
            // The band is clipped to the plot top, so it fills the plot while the Y top stays at
            // or below 10000.
            spectrumChart.setValues(1, new float[]{10000.0f}, new int[]{0xFFE0E0E0});
            spectrumChart.setPaints(tp, bb, c,
                null);
            spectrumChart.setXAxis(UiHelper.getActivity().getString(R.string.ANM_HeartRA_Hz_label),
                0.0f, 0.4f, 0.05f, "%.2f", true);
            // The starting scale; updateReport replaces it from the data.
            spectrumChart.setYAxis(6, UiHelper.getActivity().getString(R.string.ANM_HeartRA_ms2_label),
                0, 1000.0f, 100.0f, "%.0f", true);

            // кольцевая диаграмма
            ratioChart = new PieChart();
            ratioChart.reset();
            ratioChart.setHeader(UiHelper.getActivity().getString(R.string.ANM_HeartRA_power_ratio),
                0xFFFFFFFF);

            ratioChart.setFillColor(0xFFFFDEAD);
            // PieChart takes only text and border paints; d is used as the slice border.
            ratioChart.setPaints(tp, d);

            // The table gets no header.
            tableChart = new ResultCell();
            tableChart.reset();
            tableChart.setFillColor(0xFFF0F0F0);
            tableChart.setPaints(tableText, bb);

            // сетка из ячеек диаграмм
            view = new CellGridView(UiHelper.getActivity(),
                   scatterChart, histogramChart, ritmogramChart, spectrumChart, ratioChart, tableChart);

            // и пусть заполняет весь экран
            view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT, 1));
            }
        }
    }
