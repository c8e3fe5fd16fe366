/*
 * Exercises the static helpers of DSP on small inputs whose answers can be worked out by hand. The
 * speech-region detector gets a tone in noise, the spectrum gets a cosine, time warping gets short
 * sequences, and the vector helpers get fixed arrays. Error cases go through MatrixTest.fails,
 * which matches exception messages exactly, so changing a message string breaks these tests.
 */
package edu.gatech.team4180.dsp;

import static org.junit.Assert.*;

import java.util.Random;
import org.junit.Test;

public class DSPTest {
	
	// low noise, with a 440 Hz tone from sample beg up to end, at 10 kHz
	static double[] toneInNoise(int len, int beg, int end) {
		// A fixed seed makes the noise, and so the detected boundaries, the same on every run.
		Random rnd = new Random(7);
		double[] s = new double[len];
		
		for (int i = 0; i < len; i++)
			s[i] = 0.01*rnd.nextGaussian() + (i >= beg && i < end ? Math.sin(2*Math.PI*440*i/10000.0) : 0);
		return s;
	}
	
	@Test
	public void speechRegion() {
		// The result holds times in seconds: at 10 kHz, samples 3000 and 8000 fall at 0.3 s and
		// 0.8 s; 0.0128 s and 0.005 s are 128 and 50 samples.
		double[] t = DSP.silence_detector(toneInNoise(11000, 3000, 8000), 10000, 0.0128, 0.005);
		assertEquals(0.3, t[0], 0.015);
		assertEquals(0.8, t[1], 0.015);
		
		// speech that runs to the last frame
		t = DSP.silence_detector(toneInNoise(8000, 3000, 8000), 10000, 0.0128, 0.005);
		assertEquals(0.3, t[0], 0.015);
		// Here the end falls on the signal's last sample and gets a looser 0.02 tolerance.
		assertEquals(0.8, t[1], 0.02);
	}
	
	@Test
	public void spectrum() {
		// A DC term plus a cosine at bin 5 gives magnitudes 64 at bin 0 and 64/2 = 32 at bin 5.
		double[] x = new double[64];
		for (int i = 0; i < 64; i++)
			x[i] = 1 + Math.cos(2*Math.PI*5*i/64);
		
		double[] X = DSP.fft_c(x);
		// Only the first half of the 64 bins comes back.
		assertEquals(32, X.length);
		assertEquals(64, X[0], 1e-9);
		assertEquals(32, X[5], 1e-9);
		// A total of 96 = 64 + 32 means every other bin is 0.
		assertEquals(96, DSP.sum(X), 1e-9);
		
		// Lengths 48 and 0 give null rather than an exception.
		assertNull(DSP.fft_c(new double[48]));
		assertNull(DSP.fft_c(new double[0]));
	}
	
	/**
	 * Plain arrays become one-row matrices, so each element is one frame, and the total is left
	 * unweighted.
	 */
	static double dtw(double[] a, double[] b) {
		return DSP.dtw_distance(new Matrix(a), new Matrix(b), false);
	}
	
	@Test
	public void timeWarping() {
		// r[0] holds the score in one cell and r[1] the path, one row per step as (index in first,
		// index in second); the extra 5 is met by staying on first-sequence element 1, so all
		// costs are 0.
		Matrix[] r = DSP.dtw(new Matrix(new double[]{0, 5, 10}), new Matrix(new double[]{0, 5, 5, 10}), false);
		assertEquals(0, r[0].get(0, 0), 0);
		assertEquals(new Matrix(new double[][]{{0, 0}, {1, 1}, {1, 2}, {2, 3}}), r[1]);
		// A total of 0 is possible only if 3 and 9, which have no equal in the second sequence,
		// are matched to nothing, so a path may skip frames of the first argument.
		assertEquals(0, dtw(new double[]{0, 3, 6, 9, 12}, new double[]{0, 6, 12}), 0);
		
		// the weighted score is divided by the path length
		r = DSP.dtw(new Matrix(new double[]{0, 1, 2}), new Matrix(new double[]{0, 1, 4}), true);
		// The pairs cost 0, 0 and |2 - 4| = 2, and 2 divided by 3 steps gives 2/3.
		assertEquals(2.0/3, r[0].get(0, 0), 1e-12);
		// The overload for arrays of rows takes no flag, yet gives the same weighted value here.
		assertEquals(2.0/3, DSP.dtw_distance(new double[][]{{0, 1, 2}}, new double[][]{{0, 1, 4}}), 1e-12);
		
		// two steps in a row that keep s1's column fixed are not allowed
		r = DSP.dtw(new Matrix(new double[]{0, 10}), new Matrix(new double[]{0, 0, 10, 10, 10}), false);
		// Two frames against five would force two stays in a row, so no path exists; the score
		// comes back as 2E20 and the path empty.
		assertEquals(2E20, r[0].get(0, 0), 0);
		assertTrue(r[1].isEmpty());
		// Stays and advances can alternate over the three 5s; the cheapest path pairs one 5 with 0
		// or 10, costing 5.
		assertEquals(5, dtw(new double[]{0, 5, 10}, new double[]{0, 5, 5, 5, 10}), 0);
		
		// one frame each
		assertEquals(3, dtw(new double[]{4}, new double[]{7}), 0);
		
		MatrixTest.fails("Matrices must have the same row count.", () -> DSP.dtw(new Matrix(2, 3), new Matrix(3, 3), true));
	}
	
	@Test
	public void signalHelpers() {
		// Full convolution has length 3 + 2 - 1 = 4; for example, the second value is 2·1 + 1·(-1)
		// = 1.
		assertArrayEquals(new double[]{1, 1, 1, -3}, DSP.conv(new double[]{1, 2, 3}, new double[]{1, -1}), 0);
		
		double[] w = DSP.hamming(5);
		// These equal 0.54 - 0.46·cos(2πn/4) for n = 0..4.
		assertArrayEquals(new double[]{0.08, 0.54, 1, 0.54, 0.08}, w, 1e-12);
		assertArrayEquals(new double[]{1, 2, 0}, DSP.zero_padding(new double[]{1, 2}, 3), 0);
		assertArrayEquals(new double[]{0.5, 2}, DSP.float_to_double_array(new float[]{0.5f, 2f}), 0);
		// The end index is inclusive, and positions past the input read as 0.
		assertArrayEquals(new double[]{2, 3, 0}, DSP.range(new double[]{1, 2, 3}, 1, 3), 0);
		assertEquals(0, DSP.range(w, 2, 1).length);
		assertArrayEquals(new double[]{1, 2, 3}, DSP.concatenate(new double[]{1}, new double[]{2, 3}), 0);
		assertArrayEquals(new double[]{1, 2}, DSP.concatenate(new double[]{1}, 2), 0);
		assertArrayEquals(new double[]{2, 3, 4}, DSP.create_range(2, 4), 0);
		// From 2 in steps of 3 the next value, 11, passes 10, so the range stops at 8.
		assertArrayEquals(new double[]{2, 5, 8}, DSP.create_range(2, 10, 3), 0);
		
		MatrixTest.fails("start index must be larger than start index.", () -> DSP.create_range(3, 3));
		MatrixTest.fails("time sequences cannot be null.", () -> DSP.conv(null, w));
	}
	
	@Test
	public void statistics() {
		double[] x = {1, -2, 3, -2};
		
		assertEquals(6, DSP.sum(new double[]{1, 2, 3}), 0);
		// With power 2 the squares are added: 1 + 4 + 9 + 4 = 18.
		assertEquals(18, DSP.sum(x, 2), 0);
		assertEquals(Math.sqrt(18), DSP.norm(x), 0);
		assertArrayEquals(new double[]{1, 2, 3, 2}, DSP.abs(x), 0);
		// max and min return {value, index}; min reports index 1, the first of the two -2 entries.
		assertArrayEquals(new double[]{3, 2}, DSP.max(x), 0);
		assertArrayEquals(new double[]{-2, 1}, DSP.min(x), 0);
		assertEquals(0, DSP.mean(x), 0);
		// The mean is 0, and the squared sum 18 over n - 1 = 3 gives variance 6.
		assertEquals(Math.sqrt(6), DSP.std(x), 1e-12);
		assertEquals(Math.sqrt(6), DSP.std(x, 0), 1e-12);
		assertArrayEquals(new double[]{0, -3, 2, -3}, DSP.diff(x, 1), 0);
		// Each entry is the squared difference, e.g. (-2 - 2)^2 = 16.
		assertArrayEquals(new double[]{0, 16, 0, 16}, DSP.diff(x, new double[]{1, 2, 3, 2}, 2), 0);
		assertArrayEquals(new double[]{1, 4, 9, 4}, DSP.element_multiply(x, x), 0);
		assertArrayEquals(new double[]{2, -4, 6, -4}, DSP.element_multiply(x, 2), 0);
		
		double[] y = {1, 100};
		assertArrayEquals(new double[]{0, 2}, DSP.log10(y), 1e-12);
		assertArrayEquals(new double[]{0, Math.log(100)}, DSP.ln(y), 1e-12);
		assertArrayEquals(new double[]{1, 10}, DSP.sqrt(y), 0);
		assertArrayEquals(new double[]{Math.cos(1), Math.cos(100)}, DSP.cos(y), 0);
		assertArrayEquals(new double[]{Math.sin(1), Math.sin(100)}, DSP.sine(y), 0);
		assertArrayEquals(new double[]{Math.tan(1), Math.tan(100)}, DSP.tan(y), 0);
		
		MatrixTest.fails("dimension mismatch.", () -> DSP.element_multiply(x, y));
		MatrixTest.fails("sequences are not of the same size.", () -> DSP.diff(x, y));
	}
}
