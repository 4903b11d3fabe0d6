/*
 * Passes each touch on the plot to its gesture detector and then to its scale detector, and always
 * reports the event as consumed.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.view.MotionEvent;
import android.view.View;

class PlotTouchListener implements View.OnTouchListener {

final EcgPlotView plot;

        PlotTouchListener(EcgPlotView view) {
        super();
        this.plot = view;
        }
@Override
public boolean onTouch(View view, MotionEvent event)
        {
        plot.gestureDetector.onTouchEvent(event);
        plot.scaleDetector.onTouchEvent(event);
        return true;
        }
        }
