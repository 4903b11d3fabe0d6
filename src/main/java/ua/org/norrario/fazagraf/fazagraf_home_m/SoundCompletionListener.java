/*
 * Stops and releases UiHelper's shared MediaPlayer when a sound plays to its end; looping playback
 * never reaches completion.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.media.MediaPlayer;

//-----------------------------------------------------------------------------
class SoundCompletionListener implements MediaPlayer.OnCompletionListener
//-----------------------------------------------------------------------------
{
   @Override
   public void onCompletion(MediaPlayer mp)
   //---------------------------------------
      { UiHelper.stopSound(); }
}
