/*
 * Finds heartbeat peaks in a stream of samples that arrives in blocks. Each block is written into
 * a five-second history, and a centred moving average is subtracted from each sample to remove the
 * baseline. The filtered history is then searched for local maxima tall enough relative to the
 * largest recent peak. configure() has to succeed before process(), which returns -1 otherwise.
 * Beats go into the caller's BeatBuffer as absolute sample indices.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

class PeakDetector extends BeatDetector
{
	private short[]	window	= null;
	private short[]	history;
	private int		windowSize;
	private int		windowPos;
	private int		halfWidth;
	private int		runningSum;
	private int		historySize;
	private int		historyOffset;
	private int		holdoff;
	private int		neighborhood;
	private int		minGap;

	public PeakDetector()
	{
		super();
	}

	@Override
	int configure(int samplesPerSecond)
	{
		if (samplesPerSecond <= 0)
		{
			if (window != null)
				window = null;
			return 0;
		} else
		{
			// At 1000 samples per second halfWidth = (int)23.75 = 23 and the window holds 47
			// samples. The odd size lets the average be centred on the sample halfWidth positions
			// back.
			halfWidth = (int)(47.5f * samplesPerSecond / 1000 / 2);
			int newWindowSize = 2 * halfWidth + 1;
			if (window != null && windowSize != newWindowSize)
				window = null;
			if (window == null)
			{
				window = new short[newWindowSize];
				windowSize = newWindowSize;
				if (window == null)
					return 0;
			}
			for (int i = 0; i < windowSize; i++)
				window[i] = 0;
			windowPos = 0;
			runningSum = 0;
			// At 1000 samples per second: 5000 history samples, a 2500-sample holdoff, a 75-sample
			// neighbourhood and a minGap of 333.
			historySize = (int)(5000f * samplesPerSecond / 1000);
			history = new short[historySize];
			if (history == null)
			{
				window = null;
				return 0;
			}
			for (int i = 0; i < historySize; i++)
				history[i] = 0;
			// Starting at -historySize makes historyOffset + index the absolute sample number.
			// After a first block of 10 samples, index historySize-1 maps to sample 9.
			historyOffset = -historySize;
			holdoff = samplesPerSecond * 2 + samplesPerSecond / 2;
			neighborhood = (int)(75f * samplesPerSecond / 1000);
			minGap = samplesPerSecond / 3;
			return 1;
		}
	}

	@Override
	int process(short[] signal, int count, float gain, short[] filterOut,
			BeatBuffer beats)
	{
		if (signal == null || count <= 0 || beats == null)
			return -1;
		if (window == null)
			return -1;
		int outCount = 0;
		// Shifting left by count frees the last count slots for the new block. Blocks larger than
		// historySize would overrun history.
		for (int i = count; i < historySize; i++)
			history[i - count] = history[i];
		for (int i = 0; i < count; i++)
		{
			final int pos = historySize - count + i;
			history[pos] = signal[i];
			// The running sum always equals the total of the last windowSize raw samples, so the
			// average costs O(1) per sample.
			runningSum -= window[windowPos];
			runningSum += signal[i];
			window[windowPos] = signal[i];
			if (windowPos < windowSize - 1)
				windowPos++;
			else
				windowPos = 0;
			// subtract the moving average from the delayed sample
			final short filtered = (short)(history[pos - halfWidth] - (short)(runningSum / windowSize));
			history[pos - halfWidth] = filtered;
			// filterOut, when given, must hold at least count values; it receives one filtered
			// value per input sample.
			if (filterOut != null)
				filterOut[outCount] = filtered;
			outCount++;
		}
		historyOffset += count;
		// No search until holdoff samples have arrived in total, so the maximum window below
		// starts at a real sample.
		if (historyOffset + historySize < holdoff)
			return outCount;
		// isEnd is the newest index that is already filtered and still has a full neighbourhood of
		// filtered samples to its right. Indexing from isEnd - holdoff relies on historySize
		// exceeding holdoff + halfWidth + neighborhood.
		final int isEnd = historySize - 1 - halfWidth - neighborhood;
		short maxMax = 0;
		int maxPos = 0;
		for (int x = isEnd - holdoff; x <= isEnd; x++)
			if (maxMax < history[x])
			{
				maxMax = history[x];
				maxPos = x;
			}
		// A non-positive maximum leaves maxPos at 0, so the block ends with no beat.
		if (maxPos <= 0)
			return outCount;
		short maxMin = (short)Short.MAX_VALUE;
		short minMin = (short)Short.MAX_VALUE;
		for (int dx = 1; dx <= neighborhood; dx++)
		{
			final short a = history[maxPos - dx];
			if (maxMin > a)
				maxMin = a;
			final short b = history[maxPos + dx];
			if (minMin > b)
				minMin = b;
		}
		final float Qp = 0.14f;
		// The reference peak's rise above the lower of its two side minima, scaled by gain, must
		// reach 0.14.
		if ((maxMax - (maxMin < minMin ? maxMin : minMin)) * gain < Qp)
			return outCount;
		// Candidates must rise at least 60% as far above each side's minimum as the reference peak
		// does.
		final short maxMinTh = (short)((maxMax - maxMin) * 6 / 10);
		final short minMinTh = (short)((maxMax - minMin) * 6 / 10);
		// Only the count newest positions up to isEnd are checked. Each call shifts the history by
		// count, so each sample is examined once.
		for (int currentPeakPos = isEnd - count + 1; currentPeakPos <= isEnd; currentPeakPos++)
		{
			final short center = history[currentPeakPos];
			short maxMinTmp = (short)Short.MAX_VALUE;
			short minMinTmp = (short)Short.MAX_VALUE;
			boolean isGlobalMin = true;
			for (int k = 1; k <= neighborhood; k++)
			{
				final short left = history[currentPeakPos - k];
				final short right = history[currentPeakPos + k];
				// A candidate fails as soon as any sample within the neighbourhood on either side
				// is higher than it.
				if (left > center || center < right)
				{
					isGlobalMin = false;
					break;
				} else
				{
					if (maxMinTmp > left)
						maxMinTmp = left;
					if (minMinTmp > right)
						minMinTmp = right;
				}
			}
			if (isGlobalMin && center - maxMinTmp >= maxMinTh
				&& center - minMinTmp >= minMinTh)
			{
				int prevPeakPosition = 0;
				int beatsCount = beats.getBeatCount();
				if (beatsCount - 1 >= 0)
					prevPeakPosition = beats.getBeatTimeValue(beatsCount - 1);
				// Beats closer than minGap are dropped. At 1000 samples per second, after a beat
				// at 5000 a candidate at 5300 is rejected and one at 5400 is accepted.
				if (beatsCount - 1 < 0
					|| historyOffset + currentPeakPos - prevPeakPosition > minGap)
					beats.addBeat(historyOffset + currentPeakPos);
			}
		}
		return outCount;
	}
}
