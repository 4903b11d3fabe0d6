/*
 * Pairs a per-frequency spectrum with the low-to-high ratio computed by SpectrumAnalyzer.
 */
package com.belratix.dsp;

public class SpectrumResult {
	public float[] values;
	public float peak;

	public SpectrumResult(float[] values, float peak) {
		this.values = values;
		this.peak = peak;
	}
}
