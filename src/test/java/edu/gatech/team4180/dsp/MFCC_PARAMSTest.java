package edu.gatech.team4180.dsp;

import static org.junit.Assert.*;

import org.junit.Test;

public class MFCC_PARAMSTest {
	
	@Test
	public void mfccsOfASpectrum() {
		// the same w and fs as SpeechFeatures' defaults, since the tables are static
		MFCC_PARAMS mp = new MFCC_PARAMS(256, 10000);
		double[] x = new double[256];
		for (int i = 0; i < 256; i++)
			x[i] = Math.sin(2*Math.PI*1000*i/10000.0) + 0.5*Math.sin(2*Math.PI*2500*i/10000.0);
		double[] spec = DSP.fft_c(DSP.element_multiply(x, DSP.hamming(256)));
		// Thirteen coefficients from the 40 mel energies.
		double[] c = mp.feature_mfccs(spec);
		assertEquals(13, c.length);
		
		// Ten times the spectrum adds 1 to each of the 40 log mel energies: c0 grows by
		// 40 * (sqrt(2)/2) / sqrt(20) = sqrt(40) and the other coefficients stay.
		double[] c10 = mp.feature_mfccs(DSP.element_multiply(spec, 10));
		assertEquals(c[0] + Math.sqrt(40), c10[0], 1e-6);
		for (int k = 1; k < 13; k++)
			assertEquals(c[k], c10[k], 1e-6);
		
		// a column a frame
		Matrix cc = mp.get_mfccs(new Matrix(new double[][]{spec, DSP.element_multiply(spec, 10)}).transpose());
		assertEquals(new Matrix(new double[][]{c, c10}).transpose(), cc);
		
		// The tables expect the 128 bins that fft_c gives for 256 samples, so 64 bins fail in the
		// matrix product.
		MatrixTest.fails("Matrices cannot be multiplied.", () -> mp.feature_mfccs(new double[64]));
	}
}
