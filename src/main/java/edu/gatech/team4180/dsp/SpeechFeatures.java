/*
 * Turns a sampled audio signal into a matrix of MFCC features: one column per overlapping frame,
 * and NUM_FEATURES rows for silent frames. getFeatures filters and normalizes the signal, trims
 * silence with DSP.silence_detector, and then frames the rest with a Hamming window and an FFT
 * before computing MFCCs with MFCC_PARAMS. The result is cached in features, and every accessor
 * returns a copy of it. Two feature sets are matched by their dynamic-time-warping distance
 * against a threshold. toStorableArray and the double[] constructor turn a feature set into a flat
 * array and back.
 */
package edu.gatech.team4180.dsp;

public class SpeechFeatures {
	public static final int DEFAULT_FS = 10000;
	public static final int DEFAULT_FFT_SIZE = 256;
	public static final int DEFAULT_WIND_SHIFT = 100;
	public static final int NUM_FEATURES = 13;
	public static final double MIN_FEAT_DIST = 2.0;
	
	private static final double[] high_pass_filt = {1.0d, -0.95d};
	
	private int fs;
	private double[] signal;
	private int fft_size;
	private int wind_shift;
	/**
	 * Cache that getFeatures fills on its first call. The array constructor sets it directly,
	 * because that path has no signal to compute from.
	 */
	Matrix features;
	
	public SpeechFeatures(double[] signal, int fs, int fft_size, int wind_shift) {
		if (signal == null)
			throw new RuntimeException("signal cannot be null.");
		
		this.signal = DSP.range(signal, 0, signal.length - 1);
		this.fs = fs;
		this.fft_size = fft_size;
		this.wind_shift = wind_shift;
	}
	
	// rebuilds a feature set from the layout produced by toStorableArray()
	public SpeechFeatures(double[] F) {
		// A valid array needs the 5 header values plus r*c features; for example, 13 rows by 8
		// columns needs 109 entries.
		if (F == null || F.length < 5)
			throw new RuntimeException("invalid feature array.");
		
		this.fs = (int) F[0];
		this.fft_size = (int) F[1];
		this.wind_shift = (int) F[2];
		int r = (int) F[3];
		int c = (int) F[4];
		
		if (F.length != r*c + 5)
			throw new RuntimeException("size-corrupted feature array.");
		
		double[][] M = new double[r][c];
		int k = 5;
		
		for (int i = 0; i < r; i++)
			for (int j = 0; j < c; j++)
				M[i][j] = F[k++];
		
		this.features = new Matrix(M);
	}
	
	/**
	 * Calls getFeatures for both sets, which computes them if needed, then reports a match when
	 * the DTW distance is at most the threshold (MIN_FEAT_DIST in the one-argument form).
	 */
	public boolean compare(SpeechFeatures F, double threshold) {
		if (F == null)
			throw new RuntimeException("cannot compare to a null feature-set.");
		
		Matrix TestFeature = this.getFeatures();
		double dist = DSP.dtw_distance(F.getFeatures(), TestFeature, true);
		
		if (dist <= threshold)
			return true;
		else
			return false;
	}
	
	public boolean compare(SpeechFeatures F) {
		return this.compare(F, MIN_FEAT_DIST);
	}
	
	public double[][] toArray() {
		if (features == null)
			return getFeatures().toArray();
			
		return features.toArray();
	}
	
	// layout: fs, fft_size, wind_shift, rows, cols, then the features row by row
	public double[] toStorableArray() {
		Matrix M = features;
		
		if (features == null)
			M = this.getFeatures();
		
		double[] F = new double[M.num_rows()*M.num_cols() + 5];
		
		F[0] = fs;
		F[1] = fft_size;
		F[2] = wind_shift;
		F[3] = M.num_rows();
		F[4] = M.num_cols();
		
		int k = 5;
		
		for (int i = 0; i < M.num_rows(); i++)
			for (int j = 0; j < M.num_cols(); j++)
				F[k++] = M.get(i, j);
		
		return F;
	}
	
	/**
	 * The detector's start and end are multiplied by fs and rounded to sample indices; for
	 * example, 0.25 at 10000 Hz gives sample 2500. A copy goes into the cache and F itself is
	 * returned, so the caller and the cache never share a matrix.
	 */
	public Matrix getFeatures() {
		if (features == null) {
			double[] wav = this.normalize();
			double[] beg_end = DSP.silence_detector(wav, fs, 0.0128d, 0.005d);
			int beg = (int) Math.round(beg_end[0]*fs);
			int end = (int) Math.round(beg_end[1]*fs);
			double[] s = DSP.range(wav, beg , end);
			Matrix F = this.extractFeatures(s);
			
			this.features = F.deep_copy();
			return F;
		}
		
		return features.deep_copy();
	}
	
	public double[][] getFeatureArray() {
		return getFeatures().toArray();
	}
	
	/**
	 * Convolves with {1, -0.95}, then divides by the norm and finally by the largest absolute
	 * value. After that, the peak magnitude of the signal is 1.
	 */
	private double[] normalize() {
		double[] s = DSP.conv(high_pass_filt, signal);
		s = DSP.element_multiply(s, (1.0d / DSP.norm(s)));
		s = DSP.element_multiply(s, 1.0d / DSP.max(DSP.abs(s))[0]);
		
		return s;
	}
	
	private Matrix extractFeatures(double[] s) {
		if (s == null)
			throw new RuntimeException("data array cannot be null.");
		
	    // A signal shorter than one frame is zero-padded to fft_size samples, so it gives one frame.
	    if (s.length < fft_size)
	        s = DSP.zero_padding(s, fft_size);
	    
		int len = s.length;
		// Frame count with overlap; for 1000 samples, fft_size 256 and shift 100 it gives
		// floor(744/100)+1 = 8.
		int iterations = (int) Math.floor((len - fft_size)/ (1.0*wind_shift)) + 1;

	    MFCC_PARAMS mp = new MFCC_PARAMS(fft_size, fs);
	    Matrix MFCCs = new Matrix();
	    double[] sc;
	    double[] sf;
	    double[] ham = DSP.hamming(fft_size);
		int b = 0;
	    
	    // Frame i covers samples b to b + fft_size - 1, where b grows by wind_shift each pass, so
	    // neighbouring frames overlap by fft_size - wind_shift samples.
	    for (int i = 0; i < iterations; i++) {
	        sc = DSP.range(s, b, b + fft_size - 1);
	        sc = DSP.element_multiply(sc, ham);
	        sf = DSP.fft_c(sc);
	        
	        // silent frames get an all-zero feature column
	        if (DSP.sum(DSP.abs(sc)) > Matrix.EPSILON)
	            MFCCs = MFCCs.horz_cat(new Matrix(mp.feature_mfccs(sf)).transpose());
	        else
	            MFCCs = MFCCs.horz_cat(new Matrix(NUM_FEATURES, 1));
	        
			b += wind_shift;
	    }
	    
	    // MFCCs starts empty, and horz_cat copies the first column into it. After that, each frame
	    // adds one column in time order.
	    return MFCCs;		
	}
	
}
