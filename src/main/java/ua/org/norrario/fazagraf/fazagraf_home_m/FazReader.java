/*
 * Base reader owning a SignalBuffer, an error message and a completed flag shared with subclasses.
 * open creates the buffer once and resets it on every call. readSamples reads from that buffer,
 * and finish and markCompleted report the reader's end state.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

//-----------------
public class FazReader
//-----------------
{
   protected String errorMessage = null;
   protected SignalBuffer buffer = null;
   protected boolean completed = false;

   FazReader()
   //--------------------
   {
   }

      int readSamples(int limit, short[] buffer)
      //------------------------------------------------------------------------
      {
         return this.buffer.readSamples(-1, limit, buffer);
      }

      String open(String fazFilePath, String moFilePath, SignalHeader header)
      //--------------------------------------------------------------------
      {
         if (buffer == null) buffer = new SignalBuffer();
         buffer.reset(512.0, 0.0002f, 0.0f);

         errorMessage = null;
         return null;
      }

      boolean finish()
      {
         return false;
      }

      boolean markCompleted()
      {
         // Nothing here clears the flag, so once set it stays set for this reader.
         completed = true;
         return true;
      }
   }
