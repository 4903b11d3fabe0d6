/*
 * Works on a sampled signal in increments. It applies a moving average over about 20 ms, then a
 * derivative of that result smoothed by the same window. For each beat it then takes the ratio of
 * the largest positive to the largest negative derivative in a window after the beat. consumed,
 * outputCount and peakCount carry progress across calls, and allocate must succeed before process
 * does any work.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

class SignalFilter
{
	private short[] samples;
	private short[] derivatives;
	private int runningSum;
	private int derivSum;
	private int windowSize;
	private int halfWindow;
	private int windowPos;
	private int derivPos;
	private int consumed;
	private int outputCount;
	private int peakCount;

	public SignalFilter()
	{
		samples = null;
	}

	int allocate(int sampleRate)
	{
		int rc = 0;
		if (sampleRate > 0)
		{
			// 500 Hz gives halfWindow 5 and an 11-sample window; rates under 100 give a one-sample
			// window.
			halfWindow = (int)(20.0f * sampleRate / 1000.0f / 2.0f);
			int newWindowSize = halfWindow * 2 + 1;
			if (windowSize != newWindowSize)
			{
				samples = null;
				derivatives = null;
			}
			if (samples == null)
			{
				samples = new short[newWindowSize];
				derivatives = new short[newWindowSize];
				windowSize = newWindowSize;
				if (samples == null || derivatives == null)
					return rc;
			}
			for (int i = 0; i < windowSize; i++)
			{
				samples[i] = 0;
				derivatives[i] = 0;
			}

			// Counters reset on every successful call, so processing restarts from the first
			// sample.
			windowPos = 0;
			runningSum = 0;
			derivPos = 0;
			derivSum = 0;
			consumed = 0;
			outputCount = 0;
			peakCount = 0;
			rc = 1;
		}
		else
		{
			samples = null;
			derivatives = null;
		}

		return rc;
	}

	int process(SignalBuffer source, SignalBuffer output, SignalBuffer derivOut, BeatBuffer peaks)
	{
		// Returns -1 for a null argument or no allocation; otherwise it returns the number of
		// beats given a bias in this call.
		int rc = -1;
		if (source != null && output != null && derivOut != null && peaks != null && samples != null)
		{
			rc++;
			int lastValid = peaks.getBeatCount() - 1;
			int incoming = source.getCount() - consumed;
			if (incoming > 0)
			{
				short[] inputData = source.getData();

				for (int i = 0; i < incoming; i++)
				{
					short sample = inputData[consumed++];
					// The value about to be overwritten leaves the running sum as the new one
					// enters.
					runningSum -= samples[windowPos];
					runningSum += sample;
					samples[windowPos] = sample;
					windowPos = windowPos < windowSize - 1 ? windowPos + 1 : 0;
					// Skipping the first halfWindow samples makes output index i average the
					// inputs up to i + halfWindow, centring the window on i.
					if (consumed > halfWindow)
						output.addSample((short)(runningSum / windowSize));
				}

				int addedOut = output.getCount();
				int available = addedOut - outputCount;
				// The derivative looks three samples ahead, so the last three smoothed samples
				// wait for a later call.
				int desired = available - 3;
				if (desired <= 0)
					return 0;

				short[] accum = output.getData();

				for (int i = 0; i < desired; i++)
				{
					short deriv;
					if (outputCount < 3)
					{
						deriv = 0;
					}
					else
					{
						/* Seven-point central difference of the smoothed signal:
						 * (A[z+3] - 9 * A[z+2] + 45 * A[z+1] - 45 * A[z-1] + 9 * A[z-2] - A[z-3]) / 3
						 */
						int derivative = (accum[outputCount + 3] - 9 * accum[outputCount + 2] + 45 * accum[outputCount + 1] - 45 * accum[outputCount - 1] + 9 * accum[outputCount - 2] - accum[outputCount - 3]) / 3;

						if (derivative < (int)Short.MIN_VALUE)
							derivative = (int)Short.MIN_VALUE;
						if (derivative > (int)Short.MAX_VALUE)
							derivative = (int)Short.MAX_VALUE;

						deriv = (short)derivative;
					}

					derivSum -= derivatives[derivPos];
					derivSum += deriv;
					derivatives[derivPos] = deriv;
					derivPos = derivPos < windowSize - 1 ? derivPos + 1 : 0;
					outputCount++;
					if (outputCount > halfWindow)
						derivOut.addSample((short)(derivSum / windowSize));
				}

				// The newest beat is left out, and nothing is measured until four beats exist.
				if (lastValid < 3)
					return 0;

				int addedPeaks = lastValid - peakCount;
				if (addedPeaks <= 0)
					return 0;

				// At 500 Hz with a 400-sample mean interval, the window spans peakTime+50 to
				// peakTime+240.
				int hw = (int)peaks.getSampleRate() * 1 / 10;
				int bw = peaks.getMeanInterval() * 6 / 10;
				short[] derivData = derivOut.getData();

				for (int k = 0; k < addedPeaks; k++)
				{
					int peakTime = peaks.getBeatTimeValue(peakCount);
					int negative = 0;
					int positive = 0;

					int startIdx = peakTime + hw;
					int endIdx = peakTime + bw;

					// Indexes derivData directly by beat time, so a beat whose window derivOut does
					// not hold yet, as after a premature beat, waits with the later ones.
					if (endIdx > derivOut.getCount())
						break;
					for (int m = startIdx; m < endIdx; m++)
					{
						short value = derivData[m];
						if (negative > value)
							negative = value;
						if (positive < value)
							positive = value;
					}

					// Bias stays 0 unless both signs occur; positive 300 and negative -150 give
					// 2.0.
					float bias = 0;
					if (positive > 0 && negative < 0)
						bias = positive / -(float)negative;

					SampleParams beatParams = peaks.getBeat(peakCount);
					beatParams.setWindowStart(startIdx);
					beatParams.setWindowEnd(endIdx);
					beatParams.setBias(bias);

					rc++;
					peaks.updateRunningMean(bias);
					peakCount++;
				}
			}
		}
		return rc;
	}
}
