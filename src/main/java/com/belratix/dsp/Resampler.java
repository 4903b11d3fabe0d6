package com.belratix.dsp;

public class Resampler {
	public static float[] interpolateRange(float[] values, int sampleRate, int freqMin, int freqMax) {
		float[] spectrum = new float[freqMax - freqMin + 1];
		int length = values.length;
		// Each magnitude bin is sampleRate / (2 * length) wide, because the magnitudes cover only
		// half of the padded transform.
		float freqStep = (float) sampleRate / (length * 2);
		float[] freqValues = new float[values.length];
		for (int x = 0; x < freqValues.length; x++) {
			freqValues[x] = x * freqStep;
		}
		
		// j starts at 1 so that values[j - 1] stays in range, and it only moves forward, which
		// relies on the loop walking upward from freqMin.
		int j = 1;
		for (int frequency = freqMin; frequency <= freqMax; ++frequency) {
			while (frequency > freqValues[j]) {
				++j;
			}
			// The weight is 1 when frequency lands exactly on freqValues[j] and falls toward 0 as
			// it nears the bin below.
			float prevWeight = (freqStep - (freqValues[j] - frequency)) / freqStep;
			float prevValue = values[j] * prevWeight;
			float lastValue = values[j - 1] * (1 - prevWeight);
			// The factor of 20 scales every interpolated value the same way.
			spectrum[frequency - freqMin] = (prevValue + lastValue) * 20;
		}
		
		return spectrum;
	}

	public static float[] resampleUniform(float[] times, float[] values, float t) {
		// The output has floor(total time / t) samples; for example, a total of 1000 with t = 300
		// gives 3.
		float[] rs = new float[(int) (values[values.length - 1] / t)];
		for (int i = 1, j = 1; i <= rs.length; ++i) {
			// Interpolation needs values[j - 1] <= i * t <= values[j], and values must be
			// non-decreasing. If i * t goes past the last total, j runs off the end of the array.
			while (i * t > values[j]) {
				++j;
			}
			float a = values[j] - i * t;
			float b = values[j] - values[j - 1];
			float leftA = times[j] * ((b - a) / b);
			float rightA = times[j - 1] * (1 - (b - a) / b);
			rs[i - 1] = leftA + rightA;
		}
		return rs;
	}
}
