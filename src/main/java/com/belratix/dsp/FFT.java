/*
 * Computes the magnitude spectrum of real samples: magnitudeSpectrum scales and zero-pads them
 * into complex pairs, fft recursively splits even blocks into even- and odd-index halves and joins
 * them with twiddle factors, and dft handles odd lengths directly. Each complex value is a
 * float[2] of real then imaginary part.
 */
package com.belratix.dsp;

public class FFT {
	private static int MIN_BLOCK_SIZE = 5;

	/**
	 * Gives {cos, sin} of -2πx/N, and returns exactly {1, 0} when x is a multiple of N.
	 */
	static float[] twiddle(int x, int N) {
		float[] u = new float[2];
		if (x % N == 0) {
			u[0] = 1;
			u[1] = 0;
		} else {
			float n1 = -2 * (float) Math.PI * x / N;
			u[0] = (float) Math.cos(n1);
			u[1] = (float) Math.sin(n1);
		}
		return u;
	}

	public static float[] magnitudeSpectrum(float[] input) {
		// zero-padded to the next multiple of 256 samples
		int size = (input.length / 256 + 1) * 256;
		float[][] c = new float[size][2];
		for (int i = 0; i < input.length; ++i) {
			c[i][0] = input[i] * 100;
			c[i][1] = 0;
		}
		
		for (int i = input.length; i < size; ++i) {
			c[i][0] = 0;
			c[i][1] = 0;
		}
		float[][] c2 = fft(c);
		float[] magnitudes = new float[size / 2];
		for (int i = 0; i < size / 2; ++i) {
			// Keeps the first size/2 bins, and the ×100 scaling cancels out. For size 512, each
			// value is |X| of the unscaled input divided by 512.
			magnitudes[i] = (float) Math.sqrt(c2[i][0] * c2[i][0] + c2[i][1] * c2[i][1]) / 100 / size;
		}
		return magnitudes;
	}

	static float[][] fft(float[][] param) {
		float[][] c = new float[param.length][2];
		if (c.length == 2) {
			c[0] = new float[]{param[0][0] + param[1][0], param[0][1] + param[1][1]};
			c[1] = new float[]{param[0][0] - param[1][0], param[0][1] - param[1][1]};
		} else if (c.length % 2 == 0) {
			float[][] c1 = new float[c.length / 2][2];
			float[][] c2 = new float[c.length / 2][2];
			for (int i = 0; i < c.length / 2; ++i) {
				c1[i] = param[i * 2];
				c2[i] = param[i * 2 + 1];
			}
			
			float[][] f1 = fft(c1);
			float[][] f2 = fft(c2);
			for (int i = 0; i < c.length / 2; ++i) {
				float[] u = twiddle((int) Math.floor(i), c.length);
				float[] t = new float[]{u[0] * f2[i][0] - u[1] * f2[i][1], u[0] * f2[i][1] + u[1] * f2[i][0]};
				c[i] = new float[]{f1[i][0] + t[0], f1[i][1] + t[1]};
				c[i + c.length / 2] = new float[]{f1[i][0] - t[0], f1[i][1] - t[1]};
			}
		} else {
			c = dft(param);
		}
		return c;
	}

	static float[][] dft(float[][] a) {
		float[][] c = new float[a.length][2];
		for (int i = 0; i < a.length; ++i) {
			c[i] = new float[]{0, 0};
			for (int j = 0; j < a.length; ++j) {
				float ca = (float) Math.cos(-2 * (float) Math.PI * i * j / a.length);
				float sa = (float) Math.sin(-2 * (float) Math.PI * i * j / a.length);
				c[i][0] += a[j][0] * ca - a[j][1] * sa;
				c[i][1] += a[j][0] * sa + a[j][1] * ca;
			}
		}
		return c;
	}
}
