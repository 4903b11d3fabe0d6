/*
 * Replays the view's clip whenever it ends, counting down repeatCount: a count of 1 calls finish
 * and stops, and a negative count repeats without end.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.media.MediaPlayer;

class PlaybackRepeater implements MediaPlayer.OnCompletionListener {

    final MoodFaceView view;

    PlaybackRepeater(MoodFaceView moodFaceView) {
        view = moodFaceView;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (view.repeatCount == 1) {
            view.finish();
        }
        if (view.repeatCount > 0) {
            view.repeatCount--;
        }
        if (view.repeatCount != 0) {
            view.player.seekTo(0);
            view.player.start();
        }
    }
}
