package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.SurfaceHolder;

//=============================================================
// Thread to draw the plot on a surface view.
class PlotRenderThread extends Thread
{


	// Object to synchronize with
	private SurfaceHolder holder  = null;
	// Termination flag
	private volatile boolean running = true;
	private final EcgPlotView owner; // container object

	//----------------------------------------------
	// Constructor.
	public PlotRenderThread (EcgPlotView owner,
							 SurfaceHolder holder)
	{
		super();
		this.owner     = owner;
		this.holder    = holder;
		setName("ECGPlotSurfaceViewThread");
	}

	//----------------------------------------------
	// Set thread termination flag.
	public void setRunning (boolean running)
	{
		this.running = running;
	}

	//----------------------------------------------
	// Do the job.
	@Override
	public void run()
	{
		Canvas canvas = null;

		while (running)
		{
			// About 50 polls per second. Redraws happen only when flagged, not on every pass.
			SystemClock.sleep(20);
			// Lock shared plot data
			owner.lock();

			// Check if mode change
			if (owner.drawnMode != owner.mode)
			{
				// A mode change is handled as a layout change, which forces initLayout on this
				// same pass.
				owner.drawnMode = owner.mode;
				owner.sizeChanged = true;
			}

			// Check if layout change
			if (owner.sizeChanged)
			{
				// Reset plot layout
				owner.initLayout();
				owner.sizeChanged = false;
				owner.needsRedraw = true;
			}

			// Check if plot must be repainted
			// on start or on config change
			boolean newPlot = owner.needsRedraw;
			if (newPlot)
			{
				// Reset individual plots
				for (int i = 0; i < owner.channelCount; i++)
					owner.channels[i].reset();

				// Reset scroll bar
				owner.scrollBar.syncDisplayValue();
			}
			// The flag is cleared even when nothing was drawn, so a request made while disabled is
			// dropped.
			owner.needsRedraw = false;
			owner.unlock();

			// Draw the plot on a canvas
			if (newPlot)
			{
				// These readings are per-thread CPU time, not wall-clock time. frameStart measures
				// the time since the previous frame began, frameEnd the time spent drawing.
				owner.lastTime  = SystemClock.currentThreadTimeMillis();
                owner.frameStart = owner.lastTime - owner.firstTime;
                owner.firstTime  = owner.lastTime;
				if (owner.enabled)
				try
				{
					canvas = holder.lockCanvas (null);
					synchronized (holder)
					{
						if (canvas != null)
						{
							// Set bounds to the buffer size
							owner.textBounds.left   = 0;
							owner.textBounds.top    = 0;
							owner.textBounds.right  = owner.buffer.getWidth();
							owner.textBounds.bottom = owner.buffer.getHeight();

							// Draw the new plot
							owner.drawPlot (canvas);
						}
					}
				}
				finally
				{
					// Release the canvas
					if (canvas != null)
						holder.unlockCanvasAndPost(canvas);
				}

                owner.lastTime  = SystemClock.currentThreadTimeMillis();
                owner.frameEnd = owner.lastTime - owner.firstTime;
            }
		}
	}

} // end PlotRenderThread
