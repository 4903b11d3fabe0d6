/*
 * Turns a series of sample intervals into a spectrum over each whole frequency from freqMin to
 * freqMax. It accumulates sample times, resamples the intervals onto a uniform intervalMicroS
 * grid, subtracts their mean, takes the magnitude spectrum and interpolates it per frequency. The
 * returned peak is the sum of spectrum indices 15–124 divided by the sum from 126 on, so freqMax -
 * freqMin must be at least 125.
 */
package com.belratix.dsp;

public class SpectrumAnalyzer {
	public static SpectrumResult analyze(float[] timeValues, int freqMin, int freqMax, float intervalMicroS) {
		// running sum of the intervals gives the time of each sample
		float[] timeTotals = new float[timeValues.length];
		for (int i = 0; i < timeValues.length - 1; ++i) {
			timeTotals[i + 1] = timeTotals[i] + timeValues[i];
		}
		
		float[] resampledValues = Resampler.resampleUniform(timeValues, timeTotals, intervalMicroS);
		float average = 0;
		for (int i = 0; i < resampledValues.length; ++i) {
			average += resampledValues[i] / resampledValues.length;
		}
		for (int i = 0; i < resampledValues.length; ++i) {
			resampledValues[i] -= average;
		}
		// This is the grid rate in Hz when intervals are in microseconds: an interval of 1000
		// gives 1000.
		int frequency = (int) (1000000F / intervalMicroS);
		float[] leadSummits = new float[50];
		float[] spectrum = new float[freqMax - freqMin + 1];
		for (int shrinkage = 0; shrinkage < 1; shrinkage += 2) {
			float[] shrinkValues = new float[resampledValues.length - shrinkage * 2];
			for (int i = 0; i < shrinkValues.length; ++i) {
				shrinkValues[i] = resampledValues[i];
			}
			spectrum = Resampler.interpolateRange(FFT.magnitudeSpectrum(applyWindow(shrinkValues)), frequency, freqMin, freqMax);
			float lowSum = 0;
			for (int i = 15; i < 125; ++i) {
				lowSum = spectrum[i] + lowSum;
			}
			float highSum = 0;
			for (int i = 126; i < spectrum.length; ++i) {
				highSum += spectrum[i];
			}
			leadSummits[shrinkage] = lowSum / highSum;
		}
		
		return new SpectrumResult(spectrum, leadSummits[0]);
	}

	public static float[] applyWindow(float[] data) {
		return data;
	}
}
