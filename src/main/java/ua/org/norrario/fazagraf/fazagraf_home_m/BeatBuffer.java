/*
 * Fixed store of up to 8000 detected beats, each a SampleParams object created once in the
 * constructor and reused after every reset. Callers add beats by peak sample number through
 * addBeat, then read each beat's fields through getters that check the index and return -1, 0 or
 * null outside 0..beatCount-1. The mean interval and heart rate use only the first and last peaks
 * and the sample rate set at construction or reset, so they assume peaks were added in time order.
 * A mean of beat bias is kept either one value at a time or recomputed from stored beats of kind 1
 * or 3.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

class BeatBuffer
{
   private final int capacity = 8000;
   /**
    * Counts the slots actually created; reset only touches these, so it stays 0 unless every slot
    * was filled.
    */
   private int allocated = 0;
   private SampleParams[] beats = new SampleParams[capacity];
   private int beatCount;
   private int meanCount;
   private int validCount;
   private float runningMean;
   private double sampleRate;
   private static final int[] colors = new int[]{0xffffffff, 0xff00ff01, 0xfffffe03, 0xffff5555};
   
   public BeatBuffer(double newSampleRate)
   {
      if (beats != null)
      {
         for (int count = 0; count < capacity; count++)
         {
            this.beats[count] = new SampleParams();
            if (this.beats[count] == null)
            {
               beats = null;
               return;
            }
         }
         allocated = capacity;
         this.reset(newSampleRate);
      }
   }
   
   public double getSampleRate()
   {
      return sampleRate;
   }
   
   public float updateRunningMean(float bias)
   {
      // Running average: the pre-increment makes the first call return the bias itself, e.g. mean
      // 0 and bias 4 gives 4, then bias 2 gives 4+(2-4)/2=3.
      return runningMean += ((bias - runningMean) / ++meanCount);
   }
   
   public int addBeat(int sampleNumber)
   {
      int beatNumber = -1;
      // Once 8000 beats are stored, the peak is dropped and -1 is returned.
      if (beatCount < capacity)
      {
         beatNumber = beatCount;
         beats[beatNumber].setPeak(sampleNumber);
         beatCount++;
      }
      return beatNumber;
   }

   public void reset(double newSampleRate)
   {
      sampleRate = newSampleRate;
      for (int count = 0; count < allocated; count++)
      {
         beats[count].reset();
      }
      beatCount = 0;
      validCount = 0;
      meanCount = 0;
      runningMean = 0.0f;
   }
   
   public int getBeatCount()
   {
      return beatCount;
   }
   
   /**
    * A negative ratio gives 0; up to 0.3, NaN or above 1.0 gives 3; (0.3,0.7] gives 1; (0.7,1.0]
    * gives 2; e.g. 0.5 gives 1.
    */
   public int classifyRatio(float ratio)
   {
      int classLabel = 3;
      if (ratio < 0.0f)
      {
         classLabel = 0;
      }
      else if (!(ratio > 0.3f))
      {
         classLabel = 3;
      }
      else if (ratio <= 0.7f)
      {
         classLabel = 1;
      }
      else if (ratio <= 1.0f)
      {
         classLabel = 2;
      }
      return classLabel;
   }
   
   public SampleParams getBeat(int beatNumber)
   {
      return beatNumber >= 0 && beatNumber < beatCount ? beats[beatNumber] : null;
   }
   
   public int getMeanInterval()
   {
      // Integer spacing between the first and last peaks, e.g. peaks at 100 and 500 over three
      // beats give 400/2=200 samples; with fewer than two beats it is 0.
      return beatCount >= 2 ? (beats[beatCount - 1].getPeak() - beats[0].getPeak()) / (beatCount - 1) : 0;
   }
   
   public int getBeatLeft(int beatNumber)
   {
      return beatNumber >= 0 && beatNumber < beatCount ? beats[beatNumber].getLeft() : -1;
   }
   
   public int getHeartRate()
   {
      int meanInterval = this.getMeanInterval();
      // Beats per minute from samples per beat, e.g. 500 samples/s and an interval of 250 give
      // 120.
      return meanInterval <= 0 ? 0 : (int)(60.0 * sampleRate / (double)meanInterval);
   }
   
   public int getBeatTime(int beatNumber)
   {
      return beatNumber >= 0 && beatNumber < beatCount ? beats[beatNumber].getPeak() : -1;
   }
   
   public int getValidCount()
   {
      return validCount;
   }
   
   public int getBeatTimeValue(int beatNumber)
   {
      return this.getBeatTime(beatNumber);
   }
   
   public float computeMeanAmplitude()
   {
      // This local count hides the field, so getValidCount is not changed by this method.
      int validCount = 0;
      float bias = 0.0f;
      for (int count = 0; count < beatCount; count++)
      {
         int classLabel = this.getBeatKind(count);
         if (classLabel != 1 && classLabel != 3)
         {
            continue;
         }
         validCount++;
         bias += beats[count].getBias();
      }
      // Overwrites the running mean but keeps meanCount, so later updateRunningMean calls weigh
      // this value by the old count.
      runningMean = bias / (float)validCount;
      return runningMean;
   }
   
   public int getBeatRight(int beatNumber)
   {
      return beatNumber >= 0 && beatNumber < beatCount ? beats[beatNumber].getRight() : -1;
   }
   
   public byte getBeatKind(int beatNumber)
   {
      return beatNumber >= 0 && beatNumber < beatCount ? beats[beatNumber].getKind() : 0;
   }
   
   public float getMeanAmplitude()
   {
      return runningMean;
   }
   
   public float getBeatSimilarity(int beatNumber)
   {
      return beatNumber >= 0 && beatNumber < beatCount ? beats[beatNumber].getSimilarity() : 0.0f;
   }
   
   public int getBeatWindowStart(int beatNumber)
   {
      return beatNumber >= 0 && beatNumber < beatCount ? beats[beatNumber].getWindowStart() : -1;
   }
   
   public int getBeatWindowEnd(int beatNumber)
   {
      return beatNumber >= 0 && beatNumber < beatCount ? beats[beatNumber].getWindowEnd() : -1;
   }
   
   public float getBeatBias(int beatNumber)
   {
      return beatNumber >= 0 && beatNumber < beatCount ? beats[beatNumber].getBias() : 0.0f;
   }
   
   public void setValidCount(int newValidCount)
   {
      validCount = newValidCount;
   }
   
   public int getLeadColor(int beatNumber)
   {
      // Indices 0 to 3 pick a fixed ARGB color; any other index gives -1.
      return beatNumber >= 0 && beatNumber <= 3 ? colors[beatNumber] : -1;
   }
}
