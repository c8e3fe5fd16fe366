/*
 * Turns a magnitude spectrum into 13 mel-frequency cepstral coefficients. A bank of 40 triangular
 * filters weights the spectral bins, log10 is taken of each filter's sum, and a DCT matrix maps
 * the 40 log energies to 13 coefficients. Every table lives in static fields shared by all
 * instances, and init builds each one only once. The w and fs of the first instance to call a
 * feature method therefore fix the tables, and later constructor values do not rebuild them.
 */
package edu.gatech.team4180.dsp;

public class MFCC_PARAMS {
	
	private static int w;
	private static int fs;
    private static final int cepstralCoefficients = 13;
    private static final double lowestFrequency = 133.33333333333334;
    private static final int linearFilters = 13;
    private static final double linearSpacing = 66.66666666666667;
    private static final int logFilters = 27;
    private static final double logSpacing = 1.0711703;
    private static final int totalFilters = linearFilters + logFilters;
    private static int fftSize = 0;
    private static Matrix freqs;
    private static Matrix lower;
    private static Matrix center;
    private static Matrix upper;
    private static Matrix mfccFilterWeights;
    private static Matrix triangleHeight;
    private static Matrix fftFreqs;
    private static Matrix mfccDCTMatrix;
    private static boolean w_init = false;

    public MFCC_PARAMS(int w, int fs) {	
    	MFCC_PARAMS.w = w;
    	MFCC_PARAMS.fs = fs;
    }

	
	/**
	 * Each table is built only while still unset, and later tables read earlier ones, so the order
	 * of these blocks matters.
	 */
	private void init() {
		// initialize stuff
		if (fftSize == 0)
			fftSize = (int)Math.round(w/2.);
		if (freqs == null) {
			// Linear edges are 133.33 + 66.67k for k = 0..12, i.e. 133.33 to 933.33 Hz.
			freqs = new Matrix(DSP.create_range(0, linearFilters-1));
			freqs = freqs.el_mul(linearSpacing);
			freqs = freqs.el_add(lowestFrequency);
			
			// Adds 29 edges derived from logSpacing and scaled by the last linear edge (933.33
			// Hz). That makes 42 edges, two more than the 40 filters, since each filter needs
			// three.
			Matrix tmp = new Matrix(DSP.create_range(1, logFilters+2));
			tmp = tmp.el_pow(logSpacing, true);
			tmp = tmp.el_mul(freqs.get(0,linearFilters-1));
			freqs = freqs.concat(tmp);
		}
		if (lower == null)
			lower = freqs.get_row(0,0,totalFilters-1);
		if (center == null)
			center = freqs.get_row(0,1,totalFilters);
		if (upper == null)
			upper = freqs.get_row(0,2,totalFilters+1);
		if (mfccFilterWeights == null)
			mfccFilterWeights = new Matrix(totalFilters,fftSize,0.0);
		if (triangleHeight == null) {
			triangleHeight = upper.el_sub(lower);
			triangleHeight = triangleHeight.el_div(2.0,true);
		}
		if (fftFreqs == null) {
			// Bin k sits at k*fs/fftSize Hz, e.g. 62.5 Hz apart for fs = 16000 and fftSize 256.
			fftFreqs = new Matrix(DSP.create_range(0, fftSize-1));
			fftFreqs = fftFreqs.el_div(fftSize);
			fftFreqs = fftFreqs.el_mul(fs);
		}
		// A separate flag is needed because mfccFilterWeights is allocated as zeros above and so
		// is never null here.
		if (!w_init) {
			w_init = true;
			Matrix tempfftFreqs;
			for(int i=0; i<totalFilters; i++) {
				// Rising edge: bins with lower < f <= center get height*(f - lower)/(center -
				// lower).
				tempfftFreqs = fftFreqs.el_gt(lower.get(0, i)); 
				tempfftFreqs = tempfftFreqs.el_and(fftFreqs.el_lte(center.get(0, i)));
				tempfftFreqs = tempfftFreqs.el_mul(triangleHeight.get(0, i));
				tempfftFreqs = tempfftFreqs.el_mul(fftFreqs.el_sub(lower.get(0, i)));
				tempfftFreqs = tempfftFreqs.el_div(center.get(0, i)-lower.get(0, i));

				// Falling edge: bins with center < f < upper get height*(upper - f)/(upper -
				// center); the two masks do not overlap, so their sum forms the triangle.
				Matrix tempfftFreqs2 = fftFreqs.el_gt(center.get(0, i)); 
				tempfftFreqs2 = tempfftFreqs2.el_and(fftFreqs.el_lt(upper.get(0, i)));
				tempfftFreqs2 = tempfftFreqs2.el_mul(triangleHeight.get(0, i));
				tempfftFreqs2 = tempfftFreqs2.el_mul(fftFreqs.el_mul(-1.0).el_add(upper.get(0, i)));
				tempfftFreqs2 = tempfftFreqs2.el_div(upper.get(0, i) - center.get(0, i));
				
				tempfftFreqs = tempfftFreqs.el_add(tempfftFreqs2);

				mfccFilterWeights.row_assign(i, tempfftFreqs);
			}
		}
		if (mfccDCTMatrix == null) {
            // Discrete cosine transform matrix for computing cepstrum
			
			mfccDCTMatrix = new Matrix(DSP.create_range(0, cepstralCoefficients-1));
			mfccDCTMatrix = mfccDCTMatrix.transpose();
			mfccDCTMatrix = mfccDCTMatrix.mul(new Matrix(DSP.create_range(0,totalFilters-1)).el_mul(2.0).el_add(1.0));
            mfccDCTMatrix = mfccDCTMatrix.el_mul(Math.PI/(2*totalFilters));
            mfccDCTMatrix = mfccDCTMatrix.cos();	
            mfccDCTMatrix.row_assign(mfccDCTMatrix.get_row(0).el_mul(Math.sqrt(2)/2));
            mfccDCTMatrix = mfccDCTMatrix.el_mul(1/Math.sqrt(totalFilters/2));
		}
	}
	
	
    /**
     * The spectrum's length should match fftSize for the product with the 40-row weights; returns
     * the 13 coefficients as a flat array.
     */
    public double[] feature_mfccs(double[] spectrum) {

    	init();
    	
    	Matrix spec = new Matrix(spectrum).transpose();
        // Adding EPSILON keeps log10 finite for bands with no energy.
        Matrix logMelSpectrum = mfccFilterWeights.mul(spec.el_add(Matrix.EPSILON));
        logMelSpectrum = logMelSpectrum.log10();
        Matrix cc = mfccDCTMatrix.mul(logMelSpectrum);
        double[] out = new double[cc.num_rows()*cc.num_cols()];
        int count = 0;
        for (int r=0; r<cc.num_rows(); r++) {
        	for (int c=0; c<cc.num_cols(); c++)	{
        		out[count++] = cc.get(r,c);
        	}
        }

        return out;
    }
    
    /**
     * Same pipeline for many spectra at once: each column of spec is one frame and yields a column
     * of 13 coefficients.
     */
    public Matrix get_mfccs(Matrix spec) {
    	init();
    	
        Matrix logMelSpectrum = mfccFilterWeights.mul(spec.el_add(Matrix.EPSILON));
        logMelSpectrum = logMelSpectrum.log10();
        Matrix cc = mfccDCTMatrix.mul(logMelSpectrum);
        return cc;
    }
}
