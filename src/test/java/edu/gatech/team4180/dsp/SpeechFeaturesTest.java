/*
 * Builds synthetic phrases at 10 kHz (noise, two tones, noise) and checks how many feature frames
 * they give. It also checks the zero columns left by digital silence, phrase comparison and the
 * flat storage form. Fixed seeds keep the noise, and so these counts and verdicts, the same on
 * every run.
 */
package edu.gatech.team4180.dsp;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Random;
import org.junit.Test;

public class SpeechFeaturesTest {
	
	// 0.3 s of low noise, tone f1 for secs, tone f2 for secs, 0.3 s of low noise, at 10 kHz
	static double[] phrase(double f1, double f2, double secs, long seed) {
		Random rnd = new Random(seed);
		// Each side has 0.3 s of noise and each tone lasts secs, so secs 0.2 gives 10000·1.0 =
		// 10000 samples.
		double[] s = new double[(int) (10000 * (0.6 + 2*secs))];
		
		for (int i = 0; i < s.length; i++) {
			double t = i / 10000.0 - 0.3;
			// Negative t is the leading noise, [0, secs) is f1, [secs, 2·secs) is f2, and the rest
			// is trailing noise.
			double f = (t < 0 || t >= 2*secs) ? 0 : (t < secs ? f1 : f2);
			s[i] = 0.01*rnd.nextGaussian() + (f > 0 ? Math.sin(2*Math.PI*f*t) : 0);
		}
		return s;
	}
	
	static SpeechFeatures features(double[] s) {
		return new SpeechFeatures(s, SpeechFeatures.DEFAULT_FS, SpeechFeatures.DEFAULT_FFT_SIZE,
		                          SpeechFeatures.DEFAULT_WIND_SHIFT);
	}
	
	@Test
	public void featuresOfARecording() {
		SpeechFeatures f = features(phrase(300, 1200, 0.2, 1));
		Matrix M = f.getFeatures();
		
		// The 0.4 s speech region gives about 4000 samples, so (4000 - 256)/100 + 1 frames.
		assertEquals(SpeechFeatures.NUM_FEATURES, M.num_rows());
		// The range allows two frames either side of about 38.
		assertTrue(M.num_cols() >= 36 && M.num_cols() <= 40);
		assertEquals(M, new Matrix(f.toArray()));
		assertEquals(M, new Matrix(f.getFeatureArray()));
		
		MatrixTest.fails("signal cannot be null.", () -> new SpeechFeatures(null, 10000, 256, 100));
	}
	
	@Test
	public void digitalSilenceGivesZeroColumns() {
		double[] s = phrase(300, 300, 0.25, 2);
		
		// For secs 0.25 the tone spans samples 3000 to 7999, so the zeroed samples 5000 to 6499
		// sit inside it.
		for (int i = 5000; i < 6500; i++)
			s[i] = 0;
		
		double[][] F = features(s).toArray();
		int zero = 0;
		
		// A column counts only if every one of its features is exactly 0.
		for (int j = 0; j < F[0].length; j++) {
			boolean all = true;
			for (int k = 0; k < F.length; k++)
				all &= F[k][j] == 0;
			zero += all ? 1 : 0;
		}
		// Frames that lie wholly inside the 1500 zeros: about (1500 - 256)/100.
		assertTrue(zero >= 11 && zero <= 13);
		// Frames outside the zeroed stretch must still carry some nonzero feature.
		assertTrue(zero < F[0].length);
	}
	
	@Test
	public void verification() {
		SpeechFeatures reference = features(phrase(300, 1200, 0.2, 1));
		
		// The same tone order matches even when longer and with other noise; the reversed order
		// fails the default test, but the two-argument form with 100.0 accepts it.
		assertTrue(reference.compare(features(phrase(300, 1200, 0.25, 2))));
		assertFalse(reference.compare(features(phrase(1200, 300, 0.2, 3))));
		assertTrue(reference.compare(features(phrase(1200, 300, 0.2, 3)), 100.0));
		
		MatrixTest.fails("cannot compare to a null feature-set.", () -> reference.compare(null));
	}
	
	@Test
	public void storingFeatures() {
		SpeechFeatures f = new SpeechFeatures(phrase(300, 1200, 0.2, 1), 10000, 256, 128);
		double[] F = f.toStorableArray();
		Matrix M = f.getFeatures();
		
		// The layout is fs, FFT size, shift, rows, columns, then the values; F[5 + cols] equals
		// M(1, 0), so the values run row by row.
		assertEquals(10000, F[0], 0);
		assertEquals(256, F[1], 0);
		assertEquals(128, F[2], 0);
		assertEquals(M.num_rows(), F[3], 0);
		assertEquals(M.num_cols(), F[4], 0);
		assertEquals(M.get(1, 0), F[5 + M.num_cols()], 0);
		
		SpeechFeatures g = new SpeechFeatures(F);
		assertEquals(M, g.getFeatures());
		// Rebuilding and storing again gives back F exactly.
		assertArrayEquals(F, g.toStorableArray(), 0);
		
		// Four entries are too few for the five header fields, and an array one value short of 5 +
		// rows·cols is refused too.
		MatrixTest.fails("invalid feature array.", () -> new SpeechFeatures(new double[]{10000, 256, 128, 0}));
		MatrixTest.fails("size-corrupted feature array.", () -> new SpeechFeatures(Arrays.copyOf(F, F.length - 1)));
	}
}
