/*
 * Runs the view's frame loop on its own thread. On every pass it sleeps frameDelay ms, then under
 * the lock copies the view size and the requested mode, face and level into the view's displayed
 * state. Outside the lock it rebuilds the buffers, repaints the offscreen bitmap if anything
 * changed, and advances the bounce time. Finally it copies the bitmap to the surface with the
 * bouncing face on top. The loop ends after setRunning(false), which surfaceDestroyed calls before
 * joining.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.SurfaceHolder;

class RenderThread extends Thread {
    // A surface holder to get the Canvas
    private SurfaceHolder holder = null;
    /**
     * Read once per loop pass, so a stop request takes effect after the current frame.
     */
    private boolean running = true;

    final MoodFaceView owner;

    // Class constructor
    public RenderThread(MoodFaceView owner, SurfaceHolder holder) {
        super();
        this.owner = owner;
        // Save a reference to the SurfaceHolder that
        // is created when the SurfaceView is created.
        this.holder = holder;
        // Set the name for this thread.
        setName("PHISurfaceViewThread");
    }

    // request thread stop
    public void setRunning(boolean run) {
        running = run;
    }

    @Override
    public void run() {
        Canvas c = null;

        while (running) {
            SystemClock.sleep(owner.frameDelay);
            synchronized (owner.lock)                //  защелка между потоками
            {
                // A non-zero orientation swaps width and height.
                int actualWidth = (owner.orientation == 0 ? owner.viewWidth : owner.viewHeight);
                int actualHeight = (owner.orientation == 0 ? owner.viewHeight : owner.viewWidth);

                // A size change marks the layout dirty, so prepareBuffers recreates the bitmap at
                // the new size further down this pass.
                if (owner.bufferWidth != actualWidth || owner.bufferHeight != actualHeight) {
                    owner.bufferWidth = actualWidth;
                    owner.bufferHeight = actualHeight;
                    owner.layoutDirty = true;
                }

                // Any requested change is adopted at once and forces a repaint; resetting elapsed
                // restarts the bounce from the rest position.
                if (owner.layoutDirty
                        || owner.currentMode != owner.targetMode
                        || owner.displayedState != owner.selectedState
                        || owner.level != owner.targetLevel) {
                    owner.currentMode = owner.targetMode;
                    owner.displayedState = owner.selectedState;
                    owner.level = owner.targetLevel;
                    owner.redrawNeeded = true;
                    owner.elapsed = 0;

                }
            }

            // Passes with no animation and nothing to redraw do nothing but sleep.
            if (owner.running || owner.layoutDirty || owner.redrawNeeded) {
                // A stop is honoured only at a cycle boundary (elapsed 0); that pass clears both
                // flags and posts no frame.
                if (owner.elapsed == 0 && owner.finished) {
                    owner.finished = false;
                    owner.running = false;
                } else {
                    // Must run before drawFrame, which uses the bitmap and the geometry built
                    // here.
                    if (owner.layoutDirty) {
                        owner.prepareBuffers();
                        owner.canvasDirty = true;
                        owner.layoutDirty = false;
                    }

                    owner.frameStart = SystemClock.currentThreadTimeMillis();    //  выбрали время для сравнения
                    if (owner.redrawNeeded) {
                        owner.drawFrame();
                        owner.redrawNeeded = false;
                    }

                    if (owner.running) {
                        // Example: after 30 frames of 30 ms, elapsed reaches 900 and wraps to 0;
                        // with cycleCount 2 this happens twice before finished is set, and the
                        // next pass stops.
                        owner.elapsed += owner.frameDelay;    //  сдвиг времени анимации
                        if (owner.elapsed >= owner.cycleMillis) {
                            owner.elapsed = 0;
                            if (owner.cycleCount > 0) {
                                owner.cycleCount--;
                            }
                            if (owner.cycleCount == 0) {
                                owner.finished = true;
                            }
                        }
                    }

                    owner.frameEnd = SystemClock.currentThreadTimeMillis();
                    owner.frameTime = owner.frameEnd - owner.frameStart;
                    owner.frameStart = owner.frameEnd;

                    // canvasDirty is never cleared in this loop, so every pass that gets this far
                    // posts a frame.
                    if (owner.canvasDirty) {
                        try {
                            // lockCanvas can return null when the surface is not ready; the frame
                            // is skipped, and finally unlocks only a canvas that was obtained.
                            c = holder.lockCanvas(null);    //  lock the canvas for drawing
                            synchronized (holder) {
                                if (c != null) {
                                    //  выводим весь кадр из буфера, затем анимированный смайлик
                                    owner.bitmapRect.left = 0;
                                    owner.bitmapRect.top = 0;
                                    owner.bitmapRect.right = owner.buffer.getWidth();
                                    owner.bitmapRect.bottom = owner.buffer.getHeight();
                                    // The source and destination rectangles are the same, so the
                                    // copy is 1:1. The face drawn next uses animate = true, which
                                    // leaves it at rest when elapsed is 0, because both delta and
                                    // the scale boost are then 0.
                                    c.drawBitmap(owner.buffer, owner.bitmapRect, owner.bitmapRect, null);

                                    owner.states[owner.displayedState].draw(c, true);
                                }
                            }
                        } finally {
                            //       do this in a finally so that if an exception
                            //        is thrown during the above, we don't leave the
                            //      Surface in an inconsistent state
                            if (c != null) {
                                holder.unlockCanvasAndPost(c);
                            }
                        }
                    }
                    owner.frameEnd = SystemClock.currentThreadTimeMillis();
                    // frameStart was reset after the bookkeeping, so this measures only the copy
                    // to the surface.
                    owner.renderTime = owner.frameEnd - owner.frameStart;
                }
            }
        }
    }
} // end class RenderThread
