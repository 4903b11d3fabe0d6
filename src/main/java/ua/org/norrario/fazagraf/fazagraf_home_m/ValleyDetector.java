/*
 * Finds beats in a sample stream that arrives in blocks. Each sample is scored by how far it rises
 * above the minima on both sides within a short span. The scores are then searched for maxima that
 * stand out in a wider neighbourhood and pass an adaptive threshold. configure() sets up or tears
 * down the buffers and the active flag; process() returns -1 until it has succeeded. Beats are
 * stored as absolute sample indices.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

class ValleyDetector extends BeatDetector
{
	private boolean		active			= false;
	private short[]		samples			= null;
	private short[]		peaks			= null;
	private int			windowSize;
	private int			offset;
	private int			peakSpan;
	private int			neighborhood;
	private int			holdoff;
	private int			minSpan;
	private short		threshold;

	public ValleyDetector()
	{
		super();
	}

	@Override
	int configure(int samplesPerSecond)
	{
		if (samplesPerSecond <= 0)
		{
			if (samples != null)
				samples = null;
			if (peaks != null)
				peaks = null;
			active = false;
		} else
		{
			final int newWindowSize = samplesPerSecond * 5;
			// Buffers are reallocated only when the rate changes the window size; otherwise they
			// are zeroed and reused.
			if (active && newWindowSize != windowSize)
			{
				if (samples != null)
					samples = null;
				if (peaks != null)
					peaks = null;
			}
			windowSize = newWindowSize;
			if (samples == null)
				samples = new short[windowSize];
			if (peaks == null)
				peaks = new short[windowSize];
			if (samples == null || peaks == null)
			{
				active = false;
				if (samples != null)
					samples = null;
				if (peaks != null)
					peaks = null;
			} else
			{
				for (int i = 0; i < windowSize; i++)
				{
					samples[i] = 0;
					peaks[i] = 0;
				}
				// offset + index gives the absolute sample number, as in the peak detector.
				offset = -windowSize;
				final float RRmin = 40;
				holdoff = samplesPerSecond * 2 + samplesPerSecond / 2;
				// At 500 samples per second: window 2500, peakSpan 30, minSpan 20, neighbourhood
				// 166, holdoff 1250.
				peakSpan = (int)(RRmin * 1.5f * samplesPerSecond / 1000);
				minSpan = (int)(RRmin * samplesPerSecond / 1000);
				neighborhood = samplesPerSecond / 3;
				// A non-positive threshold makes the first process() call that passes the
				// amplitude check derive it from gain.
				threshold = (short)-1;
				active = true;
			}
		}
		return active ? 1 : 0;
	}

	@Override
	int process(short[] signal, int count, float gain, short[] filterOut,
			BeatBuffer beats)
	{
		if (signal == null || count <= 0 || beats == null)
			return -1;
		if (!active)
			return -1;
		// Both arrays shift together, so peaks[i] stays the score of samples[i].
		for (int i = count; i < windowSize; i++)
		{
			samples[i - count] = samples[i];
			peaks[i - count] = peaks[i];
		}
		offset += count;
		int outputCount = 0;
		for (int i = 0; i < count; i++)
		{
			int current = windowSize - count + i;
			samples[current] = signal[i];
			// Scoring runs peakSpan samples behind the newest sample, so peakSpan samples exist on
			// both sides.
			int sub = current - peakSpan;
			// Negative absolute positions are the zero padding before the first real sample, so
			// they are not scored.
			if (offset + sub < 0)
				continue;
			short center = samples[sub];
			short minLeft = (short)Short.MAX_VALUE;
			int minLeftPos = -1;
			short minRight = (short)Short.MAX_VALUE;
			int minRightPos = -1;
			boolean isLocalMax = true;
			for (int k = 1; k <= peakSpan; k++)
			{
				short left = samples[sub - k];
				short right = samples[sub + k];
				// The centre must be strictly above each left neighbour and no lower than each
				// right neighbour. Meanwhile the lowest point and its position are tracked on each
				// side.
				if (left < center && center >= right)
				{
					if (minLeft > left)
					{
						minLeft = left;
						minLeftPos = sub - k;
					}
					if (minRight > right)
					{
						minRight = right;
						minRightPos = sub + k;
					}
				} else
				{
					isLocalMax = false;
					break;
				}
			}
			final float MinRatio = 2;
			short a = 0;
			// The two minima must be at least minSpan apart, and the two rises within a factor of
			// two. L=100, R=60 gives a score of 80, while L=100, R=40 gives 0.
			if (isLocalMax && minRightPos - minLeftPos >= minSpan)
			{
				int L = center - minLeft;
				int R = center - minRight;
				if (L * MinRatio > R && L < R * MinRatio)
					a = (short)((L + R) / 2);
			}
			peaks[sub] = a;
			if (filterOut != null)
				filterOut[outputCount] = a;
			outputCount++;
		}
		if (offset + windowSize < holdoff)
			return outputCount;
		// currentMax leaves room for peakSpan unscored samples plus a full neighbourhood to the
		// right of every candidate.
		int currentMax = windowSize - 1 - peakSpan - neighborhood;
		short maxPeak = 0;
		int maxPeakPos = 0;
		for (int x = currentMax - holdoff; x <= currentMax; x++)
			if (maxPeak < peaks[x])
			{
				maxPeak = peaks[x];
				maxPeakPos = x;
			}
		if (maxPeakPos <= 0)
			return outputCount;
		final float MinSMS = 0.2f;
		// The largest score in the last holdoff samples, scaled by gain, must reach 0.2.
		if (maxPeak * gain < MinSMS)
			return outputCount;
		if (threshold <= 0)
		{
			final float Vmf = 0.40f;
			// For example, gain 0.001 gives an initial threshold of 400; candidates need two
			// thirds of it, 266.
			threshold = (short)(Vmf / gain);
		}
		final short th = (short)(threshold * 2 / 3);
		for (int x = currentMax - count + 1; x <= currentMax; x++)
		{
			short p = peaks[x];
			if (p < th)
				continue;
			boolean isGlobalMax = true;
			// A candidate fails if any score within the neighbourhood on either side is strictly
			// higher.
			for (int k = 1; k <= neighborhood; k++)
				if (peaks[x - k] > p || peaks[x + k] > p)
				{
					isGlobalMax = false;
					break;
				}
			if (isGlobalMax)
			{
				int maxPosition = 0;
				int beatsCount = beats.getBeatCount();
				if (beatsCount - 1 >= 0)
					maxPosition = beats.getBeatTimeValue(beatsCount - 1);
				if (beatsCount - 1 < 0
					|| offset + x - maxPosition > neighborhood)
				{
					// Each accepted beat moves the threshold a quarter of the way toward its
					// score: 400 with p=600 becomes 450.
					threshold = (short)((threshold * 3 + p) / 4);
					beats.addBeat(offset + x);
				}
			}
		}
		return outputCount;
	}
}
