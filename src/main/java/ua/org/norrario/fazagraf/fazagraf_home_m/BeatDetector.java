/*
 * Finds a typical heartbeat shape and scores every beat against it. detectBeats resamples a window
 * around each of templateCount consecutive candidate beats to 385 points through interpolate. It
 * correlates every pair and takes the candidate with the largest summed correlation as the
 * template. It then writes each beat's window bounds, its similarity to the template and a kind
 * code back into the BeatBuffer.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

class BeatDetector
{
    public BeatDetector() {}
    int configure(int samplesPerSecond) { return 1; }
    int process(short[] signal, int count, float gain,
                short[] filterOut, BeatBuffer beats) { return 0; }

    /**
     * Pearson correlation of the first len samples: covariance divided by the product of the root
     * sums of squares, giving -1 to 1; a window with no variation gives 0/0, which is NaN.
     */
    private static float correlation(short[] a, short[] b, int len)
    {
        // Int sums suffice: 385 samples of at most 32767 total about 12.6 million.
        int aAver = 0;
        int bAver = 0;
        int i;

        for (i = 0; i < len; i++)
        { aAver += a[i];  bAver += b[i]; }
        // Integer division truncates the means toward zero.
        aAver /= len;
        bAver /= len;

        long n = 0;
        long ta = 0;
        long tb = 0;

        for (i = 0; i < len; i++)
        {
            int ai = a[i] - aAver;
            int bi = b[i] - bAver;
            // The products are taken in long arithmetic: a short minus its mean can reach 65535,
            // and its square does not fit in an int.
            n += (long) ai * bi;
            ta += (long) ai * ai;
            tb += (long) bi * bi;
        }

        double ka = Math.sqrt(ta);
        double kb = Math.sqrt(tb);
        return (float)(n / (ka * kb));
    }

    /**
     * Reads beats firstIndex-1 through firstIndex+templateCount as well as the first two and last
     * two beats, so all of these must exist; templateCount must be at least 1.
     */
    public static void detectBeats(SignalBuffer sig, BeatBuffer beats, int firstIndex, int templateCount,
       float templateDist)
    {
        int beatCount = beats.getBeatCount();
        // beat template: 128 points before the R peak, the R peak, 256 points after it
        int beat_len = 385;

      short[][] beatTemplates = new short[templateCount][beat_len];

      for (int i = firstIndex; i < firstIndex + templateCount; i++)
      {
         SampleParams PrevSP = beats.getBeat(i - 1);
         SampleParams SP = beats.getBeat(i);
         SampleParams NextSP = beats.getBeat(i + 1);
         int PrevSample = PrevSP.getPeak();
         int Sample = SP.getPeak();
         int NextSample = NextSP.getPeak();

         // The window takes 40% of the gap to the previous peak and 60% of the gap to the next:
         // peaks 1000, 1400 and 1900 give left 1240 and right 1700.
         int left = Sample - ((Sample - PrevSample) * 4) / 10;
         int right = Sample + ((NextSample - Sample) * 6) / 10;
         interpolate(sig.getData(), left, Sample, right, beatTemplates[i - firstIndex]);
      }

        // The matrix is symmetric with 1 on the diagonal, so each pair is correlated only once.
        float[][] beatCorrelations = new float[templateCount][templateCount];

        for (int tb = 0; tb <templateCount; tb++)
        {
            beatCorrelations[tb][tb] = 1.0f;
            for (int tt = tb+1; tt <templateCount; tt++)
            {
                float k = BeatDetector.correlation(beatTemplates[tb], beatTemplates[tt], beat_len);
                beatCorrelations[tb][tt] = k;
                beatCorrelations[tt][tb] = k;
            }
        }

      // the best template is the one most similar to all others
      float maxSum = 0;
      // Sums start from 0, so if no sum is positive, or all are NaN, the first candidate stays the
      // template.
      int bestBeat = 0;
        for (int tb = 0; tb <templateCount; tb++)
        {
            float csum = 0.0f;
            for (int tt = 0; tt <templateCount; tt++) csum += beatCorrelations[tb][tt];
            if (maxSum < csum)  {  maxSum=csum;  bestBeat=tb; }
        }
      int bestIndex = firstIndex + bestBeat;


      // The first beat has no previous peak, so its window starts at signal index 0; it gets
      // similarity 0 and kind 2 instead of being scored.
      int b = 0;
      SampleParams SP = beats.getBeat(b);
      SP.setLeft(b);
      SampleParams NextSP = beats.getBeat(b + 1);
      int Sample = SP.getPeak();
      int NextSample = NextSP.getPeak();
      int right = Sample + ((NextSample - Sample) * 6) / 10;
      SP.setRight(right);
      SP.setSimilarity(0.0f);  SP.setKind((byte) 2);

      // The last beat's window runs to the final signal sample; like the first, it gets similarity
      // 0 and kind 2.
      b = beatCount - 1;
      SP = beats.getBeat(b - 1);
      Sample = SP.getPeak();
      NextSP = beats.getBeat(b);
      NextSample = NextSP.getPeak();
      int left = NextSample - ((NextSample - Sample) * 4) / 10;
      NextSP.setLeft(left);  NextSP.setRight(sig.getCount()-1);
      NextSP.setSimilarity(0.0f);   NextSP.setKind((byte) 2);

      // One scratch window, reused for every beat outside the candidate range.
      short buffer[] = new short[beat_len];
      for(b = 1; b <beatCount-1; b++)
      {
         SP = beats.getBeat(b - 1);
         Sample = SP.getPeak();
         SP = beats.getBeat(b);
         NextSP = beats.getBeat(b + 1);
         int PrevSample = Sample;
         Sample = SP.getPeak();
         NextSample = NextSP.getPeak();
         left = Sample - ((Sample - PrevSample) * 4) / 10;
         right= Sample + ((NextSample - Sample) * 6) / 10;

         SP.setLeft(left);  SP.setRight(right);
         float dist=0.0f;
         // Candidate beats reuse the correlations computed above instead of being resampled.
         if (b < firstIndex || b >= firstIndex+templateCount)
         {
            interpolate(sig.getData(), left, Sample, right, buffer);
            dist = BeatDetector.correlation(beatTemplates[bestBeat], buffer, beat_len);
         }
         else dist=beatCorrelations[bestBeat][b-firstIndex];

         SP.setSimilarity(dist);
         // Kind 3 marks beats at or above the similarity threshold, and kind 2 marks the rest.
         if (dist>=templateDist)
            SP.setKind((byte) 3);
         else
            SP.setKind((byte) 2);
      }

      // Runs after the loop, so the template beat always ends with similarity 1 and kind 1.
      SP = beats.getBeat(bestIndex);
      SP.setSimilarity(1.0f);
      SP.setKind((byte) 1);
   }


   // Resamples [beginIndex, middleIndex] to 128 points and
   // [middleIndex, endIndex] to 256 points (fixed point linear interpolation)
   private static void interpolate(short[] data, int beginIndex, int middleIndex,
      int endIndex, short[] buffer)
   {
      // fo counts in 1/128 of a sample and grows by the segment length each step, so 128 steps
      // span beginIndex to middleIndex; fo>>7 is the whole offset and fo&0x7f the fraction. For
      // begin 1240 and middle 1400 the step is 160, and the second point lies at 1241 plus 32/128
      // of the way to 1242.
      int zoomFactor = (middleIndex-beginIndex);
      int fo = 0;
      int i;

      for (i = 0; i < 128; i++)
      {
         int to = (fo>>7) + beginIndex;
         short beginSample = data[to];
         buffer[i] = (short)(((data[to+1]-beginSample)*(fo&0x7f)>>7) + beginSample);
         fo += zoomFactor;
      }

        buffer[128] = data[middleIndex];

        // The second half counts in 1/256 and starts one step past the peak, which buffer[128]
        // already holds. At i=384, fo is 256*(endIndex-middleIndex), so to equals endIndex and
        // data[endIndex+1] is read; data must therefore reach one sample past endIndex.
        zoomFactor = endIndex-middleIndex;  fo = zoomFactor;
        for (i = 129; i < 385; i++)
        {
            int to = (fo>>8) + middleIndex;
            short middleSample = data[to];
            buffer[i] = (short)(((data[to+1]-middleSample)*(fo&0xff)>>8) + middleSample);
            fo += zoomFactor;
        }
    }
}
