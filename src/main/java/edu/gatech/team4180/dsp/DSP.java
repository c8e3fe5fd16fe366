/*
 * Static numeric helpers for speech processing: a radix-2 FFT that returns half-spectrum
 * magnitudes, a detector that finds the voiced span of a signal from frame energy, dynamic time
 * warping between two feature matrices, and element-wise array arithmetic and statistics.
 * silence_detector is built from the array helpers (hamming, range, element_multiply, sum,
 * concatenate, log10, diff, max, mean, std). dtw uses min to choose among candidate steps. No
 * state is shared, and every method allocates and returns new arrays without writing to its
 * inputs.
 */
package edu.gatech.team4180.dsp;

import java.util.Arrays;

public final class DSP {

    /**
     * Returns the magnitudes of bins 0 to N/2-1 of the DFT of real input x, or null when the
     * length is not a power of two; e.g. 8 samples give 4 magnitudes.
     */
    public static double[] fft_c(double[] x) {
        // NFFT is 2*N+1 because the buffer is indexed from 1 and slot 0 is never used; for N = 8,
        // data spans slots 1..16.
        int NumSamp = x.length,i,j,k,NFFT=2*NumSamp+1,n1,n2;
		// length must be a power of two
		if(NumSamp != 1 << (int)(Math.log(NumSamp)/Math.log(2))) 
			return null;
        double[] Xmag = new double[NumSamp/2];
		double arg,aa,bb,cc,dd,c,s,t1,t2;
				
		// interleaved complex buffer, 1-based: real parts at odd, imaginary parts at even indices
		double[] data = new double[NFFT];

		// Only real parts are written; imaginary parts stay zero from allocation.
		for(i=0,j=1; i < NumSamp; i++) {
			data[j] = x[i];
			j += 2;
		}
			
		// Bit-reversal reordering: i walks the real slots 1, 3, ..., 2N-1 and j tracks its
		// bit-reversed counterpart; swapping only when j > i moves each pair exactly once.
		for(j=1,i=1; i <= 2*NumSamp; i+=2) {
			if(j > i) {
				double tmp;
				tmp=data[j];
				data[j]=data[i];
				data[i]=tmp;

				tmp=data[j+1];
				data[j+1]=data[i+1];
				data[i+1]=tmp;
			}
			// Adds one to j in reversed bit order: while the top bit k is set it is cleared and k
			// halves, then j += k sets the first clear bit; for N = 8, j runs 1, 9, 5, 13, 3, ...
			for(k=NumSamp; k >= 2 && j > k; j-=k,k/=2);
			j+=k;
		}
	// Butterfly passes: n2 is the span in slots (2 per complex value) of each half being merged,
	// doubling each pass until it reaches 2N.
	for(n2=2; 2*NumSamp > n2; n2=n1) {  /* Outer loop */
		n1 = n2 << 1;
		arg = 2*Math.PI/n2;
		// aa = -2 sin^2(arg/2) = cos(arg) - 1 and bb = sin(arg), so the twiddle (c, s) can be
		// rotated by arg with multiplications alone instead of calling cos and sin for every j.
		aa = Math.sin(0.5*arg);
		aa = -2.0*aa*aa;
		bb = Math.sin(arg);
		c = 1.0; s = 0;
		// j picks the position inside each group; all groups share the twiddle for that j, so the
		// inner loop covers every group before the twiddle advances. With n2 = 2 only j = 1 runs
		// and the twiddle stays 1.
		for(j=1; j < n2; j+=2) {     /* Middle loop */
			for(i=j; i <= 2*NumSamp; i+=n1) {   /* Inner loop */
				// k is the partner value n2 slots ahead; t1 + i*t2 is that partner times the
				// twiddle, and the pair becomes (a - wb, a + wb).
				k = i + n2;
				t1 = c * data[k] - s * data[k + 1];
				t2 = s * data[k] + c * data[k + 1];
				data[k] = data[i] - t1;
				data[k + 1] = data[i + 1] - t2;
				data[i] += t1;
				data[i + 1] += t2;
			}     /* Inner loop */
			// Rotation: c' = c*cos(arg) - s*sin(arg) and s' = s*cos(arg) + c*sin(arg), written
			// with aa = cos(arg) - 1.
			cc = c*aa - s*bb + c;
			dd = s*aa + c*bb + s;
			c = cc;
			s = dd;
		}     /* Middle loop */
	}     /* Outer loop */

	// magnitude of the first half of the spectrum
	i=0;
	// j = 1 is the real part of bin 0; each bin advances two slots.
	j = 1;

	while(i < NumSamp/2) {
		Xmag[i] = Math.sqrt(data[j]*data[j] + data[j+1]*data[j+1]);
		i++;
		j += 2;
	}
	
	return Xmag;
    }
    
    /**
     * Finds the speech region in signal. Returns {start, end} in seconds, taken from the frame
     * indices of the first and last frames judged voiced.
     */
    public static double[] silence_detector(double[] signal, int fs, double frame_length, double frame_shift) {
        // Frame and hop sizes in samples, e.g. fs = 16000 with 0.025 s and 0.01 s gives 400 and
        // 160.
        int w_smp = (int)Math.round(frame_length*fs);
        int n_smp = (int)Math.round(frame_shift*fs);
        double[] win = hamming(w_smp);
        int signal_length = signal.length;
        
        double[] yPower = new double[0];
        
        int t;
        // Only whole frames are taken: a frame that would run past the end is dropped, so a signal
        // shorter than one frame yields no frames.
        for(t = 0; t + w_smp - 1 < signal_length; t += n_smp) {
        	double[] tmp = range(signal,t,t+w_smp-1);
        	tmp = element_multiply(tmp,win);
        	// Frame energy is the sum of squares of the Hamming-windowed samples.
        	double y = sum(tmp,2);
            // concatenate returns a new array on each call, so growing yPower copies it once per
            // frame.
            yPower = concatenate(yPower,y);
        }
		
        // Energy in dB, shifted so the loudest frame sits at 0 dB and the others are negative; a
        // frame of all zeros gives -Infinity.
        double[] tmp = element_multiply(log10(yPower),10.0);
        // With no frames, max throws an ArrayIndexOutOfBoundsException because it reads data[0].
        double maxVal = max(tmp)[0];
        double[] dB = diff(tmp,maxVal);
        
        double[] yZeroCount = new double[0];
        for(t = 0; t + w_smp - 1 < signal_length; t += n_smp) {
        	double[] frame = range(signal,t,t+w_smp-1);
        	double zeroCross = 0;
            for(int i = 1; i < frame.length; i++) {
            	// Each sign change between neighbouring samples counts 2, with zero counted as
            	// positive.
            	zeroCross = (frame[i] >= 0 && frame[i-1] < 0) || (frame[i] < 0 && frame[i-1] >= 0) ? zeroCross+2 : zeroCross;
            }
            // Scales the count by the hop over twice the window: 400-sample frames, a 160-sample
            // hop and 10 sign changes give 160/800 * 20 = 4.
            double y = (n_smp/(2.0f*w_smp))*zeroCross;
            yZeroCount = concatenate(yZeroCount,y);
        }

        // Frames in the first 0.1 s (10 for a 0.01 s hop) serve as background; range zero-fills
        // when tmpLen exceeds the frame count, so padded 0 dB values then enter the statistics.
        int tmpLen = (int)Math.round(0.1/frame_shift);
        double[] tmpDb = range(dB,0,tmpLen-1);
        double[] tmpYZ = range(yZeroCount,0,tmpLen-1);

        double meanDb = mean(tmpDb);
        double stdDevDb = std(tmpDb,meanDb);
        std(tmpYZ,mean(tmpYZ));

        // Three standard deviations above the background mean, but never below -25 dB; e.g. mean
        // -40 and std 4 give max(-25, -28) = -25.
        double threshold = Math.max(-15-10,meanDb+3*stdDevDb);
        int startIndex = 1;
        int endIndex = dB.length;

        //make sure starting point has continuous 3 points above threshold
        boolean flag =true;

        int i = 0;

        // Finds the first frame above threshold, then requires the next three frames to stay at or
        // above -15 dB; if one falls below, the search resumes one frame after the rejected start.
        while (flag){
            //start searching our voiced region from the left
            for(; i < endIndex; i++){
                if (dB[i] > threshold){
                    break; //when dB is greater than threshold, break out of the for loop
                }
            }
            // If no frame exceeds the threshold, startIndex becomes dB.length.
            startIndex = i;

            flag = false;

            //make loop run 3 times, check every 3 consecutive samples/blocks
            for (i = startIndex + 1; i <= startIndex + 3; i++){

                // Frames past the end are not checked, so a candidate near the end passes with
                // fewer than three frames after it.
                if (i >= endIndex){break;}

                if (dB[i] < -15){
                    flag = true;
                    break;
                }
            }
            if (i == endIndex){
                flag = false;
            }
            if (flag) {i = startIndex + 1;}
        }

        //make sure ending point has continuous less than 3 points under threshold
        flag = true;

        i = dB.length - 1;

        // Mirror of the start search: endIndex is the last frame above threshold, and it is
        // rejected and retried one frame to the left when any of the three frames before it is
        // below -15 dB.
        while(flag){
            //start searching our voiced region from the right
            for (; i < dB.length && i >= 0 && dB[i] <= threshold; i--) {}
            endIndex = i;

            flag = false;

            //check the 3 points before the temp voice end point
            for (i = endIndex - 1; i >= endIndex - 3; i--){

                // Near the start of the signal, fewer than three frames are checked.
                if (i < 0){break;}

                if (dB[i] < -15){
                    flag = true;
                    break;
                }
            }
            if (i < 0){
                flag = false;
            }
            if (flag) {i = endIndex - 1;}
        }
        // Frame index times hop gives the frame's start time, e.g. frame 25 with a 0.01 s hop is
        // 0.25 s.
        double start_time = startIndex*frame_shift;
        double end_time = endIndex*frame_shift;
       	
        double[] time_window = new double[2];
        time_window[0] = start_time;
        time_window[1] = end_time;
        
        return time_window;
    }
    
    /**
     * Full linear convolution of length x.length + h.length - 1; e.g. x = {1,2,3} and h = {1,1}
     * give {1,3,5,3}. Two empty inputs produce a negative length and a NegativeArraySizeException.
     */
    public static double[] conv(double[] x, double[] h) {
    	if (x == null || h == null) {
    		throw new RuntimeException("time sequences cannot be null.");
    	}

    	double[] out = new double[x.length+h.length-1];
    	int xLen = x.length;
		int hLen = h.length;
    	
		for(int i=0; i<out.length; i++) {
			out[i] = 0;

			// jmin is the lowest valid x index and jmax the highest, so that both x[j] and h[i-j]
			// stay in bounds.
			int jmin = (i>=hLen-1) ? i-(hLen-1) : 0;
			int jmax = (i<xLen-1) ? i : xLen-1;

			// In the example above, out[3] has jmin = jmax = 2 and sums only x[2]*h[1].
			for(int j=jmin; j<=jmax; j++) {
				out[i] = out[i] + x[j]*h[i - j];
			}
		}
		
		return out;
    }
    
    /**
     * Widens each float to double; the values stay exact because every float is representable as a
     * double.
     */
    public static double[] float_to_double_array(float[] data) {
    	// Check for NULL exception.
    	if (data == null) {
    		throw new RuntimeException("array cannot be null.");
    	}
    	
    	double[] out = new double[data.length];
    	
    	for (int i=0; i<data.length; i++) 
    		out[i] = data[i];
    	
    	return out;
    }
    
    /**
     * Sums each element raised to p: p = 1 gives a plain sum and p = 2 the energy used by norm and
     * silence_detector; an empty array gives 0.
     */
    public static double sum(double[] data, int p) {
    	// Check for NULL exception.
    	if (data == null) {
    		throw new RuntimeException("data cannot be null.");
    	}
    	
    	double out = 0;
    	
    	for (int i=0; i<data.length; i++) 
    		out = out + Math.pow(data[i],p);
    	
    	return out;
    }
    
    public static double sum(double[] data) {
    	return sum(data,1);
    }
    
    /**
     * Element-wise (data1[i] - data2[i])^p; p = 2 gives squared differences.
     */
    public static double[] diff(double[] data1, double[] data2, int p) {
    	// Check for NULL exception.
    	if (data1 == null || data2 == null) {
    		throw new RuntimeException("data sequence cannot be null.");
    	}
    	
    	// Check for dimensionality.
    	if (data1.length != data2.length) {
    		throw new RuntimeException("sequences are not of the same size.");
    	}
    	
    	double[] out = new double[data1.length];
    	
    	for (int i=0; i<data1.length; i++) 
    		out[i] = Math.pow(data1[i] - data2[i],p);
    	
    	return out;
    }
    
    public static double[] diff(double[] data1, double[] data2) {
    	return diff(data1,data2,1);
    }
    
    
    
    
    /**
     * Subtracts one scalar from every element, then raises to p; std uses it to centre data on the
     * mean and silence_detector to shift dB values.
     */
    public static double[] diff(double[] data1, double data2, int p) {

        if(data1 == null) throw new RuntimeException("data sequence cannot be null.");


        double[] out = new double[data1.length];

        for (int i=0; i<data1.length; i++)
            out[i] = Math.pow(data1[i] - data2,p);

        return out;
    }

    public static double[] diff(double[] data1, double data2) {
        return diff(data1,data2,1);
    }
    
    public static double[] abs(double[] data) {
    	// Check for NULL exception.
    	if (data == null) {
    		throw new RuntimeException("data cannot be null.");
    	}
    	
    	double[] out = new double[data.length];
    	
    	for (int i=0; i<data.length; i++) 
    		out[i] = Math.abs(data[i]);
    	
    	return out;
    }
    
    public static double norm(double[] data) {
    	// Check for NULL exception.
    	if (data == null) {
    		throw new RuntimeException("data cannot be null.");
    	}
    	
    	return Math.sqrt(sum(data,2));
    }
    
    /**
     * Returns {value, index}, with the index stored as a double; the strict comparison keeps the
     * first index on ties, and an empty array throws at data[0].
     */
    public static double[] max(double[] data) {
    	// Check for NULL exception.
    	if (data == null) {
    		throw new RuntimeException("data cannot be null.");
    	}
    	
    	double[] out = new double[2];
    	
    	// Get max and max index.
    	double maximum = data[0];
    	int maxIndex = 0;
    	
    	for(int i=1; i<data.length; i++) {
    		if (data[i] > maximum) {
    			maximum = data[i];
    			maxIndex = i;
    		}
    	}

    	// Build final array.
    	out[0] = maximum;
    	out[1] = maxIndex;
    	
    	return out;    	
    }
    
    /**
     * Same layout and tie rule as max; dtw reads out[1] to learn which step was cheapest.
     */
    public static double[] min(double[] data) {
    	if (data == null) {
    		throw new RuntimeException("data cannot be null.");
    	}
    	
    	double[] out = new double[2];
    	
    	double minimum = data[0];
    	int minIndex = 0;
    	
    	for (int i=1; i<data.length; i++) {
    		if (data[i] < minimum) {
    			minimum = data[i];
    			minIndex = i;
    		}
    	}
    	
    	out[0] = minimum;
    	out[1] = minIndex;
    	
    	return out;
    }
    
    /**
     * An empty array gives 0/0 = NaN.
     */
    public static double mean(double[] data) {
    	// Check for NULL exception.
    	if (data == null) {
    		throw new RuntimeException("data cannot be null.");
    	}
    	
    	return sum(data,1)/data.length;
    }
    
    /**
     * Sample standard deviation, dividing by n - 1; a single element gives 0/0 = NaN.
     */
    public static double std(double[] data) {
    	// Check for NULL exception.
    	if (data == null) {
    		throw new RuntimeException("data cannot be null.");
    	}
    	
    	double[] diffs = diff(data,mean(data),1);
    	
    	return Math.sqrt(sum(diffs,2)/(data.length - 1));
    }
    
    /**
     * Same as std(data), but reuses a mean the caller already has.
     */
    public static double std(double[] data, double mean) {
    	// Check for NULL exception.
    	if (data == null) {
    		throw new RuntimeException("data cannot be null.");
    	}

    	double[] diffs = diff(data, mean,1);

    	return Math.sqrt(sum(diffs,2)/(data.length - 1));
    }

    public static double[] concatenate(double[] data1, double[] data2) {
    	// Check for NULL exception.
    	if ((data1 == null) || (data2 == null)) {
    		throw new RuntimeException("data sequence cannot be null.");
    	}
    	
    	double[] out = new double[data1.length + data2.length];
    	System.arraycopy(data1,0,out,0,data1.length);
    	System.arraycopy(data2,0,out,data1.length,data2.length);
    	
    	return out;
    }
    
    /**
     * Appends one value and returns the new, longer array; silence_detector uses it to build its
     * per-frame results.
     */
    public static double[] concatenate(double[] data1, double datap) {
    	// Check for NULL exception.
    	if (data1 == null) {
    		throw new RuntimeException("data sequence cannot be null.");
    	}
    	
    	double[] out = new double[data1.length+1];
    	System.arraycopy(data1,0,out,0,data1.length);
    	out[out.length-1] = datap;
    	
    	return out;
    }
    
    /**
     * Inclusive at both ends, so range(d, 2, 4) has 3 elements; start > stop gives an empty array,
     * and copyOfRange zero-fills past the end of data and throws when start is negative or beyond
     * data.length.
     */
    public static double[] range(double[] data, int start, int stop) {
    	if (start > stop) return new double[]{};
    	
    	return Arrays.copyOfRange(data, start, stop + 1);
    }
    
    public static double[] element_multiply(double[] data1, double data2) {
    	// Check for NULL exception.
    	if ((data1 == null)) {
    		throw new RuntimeException("data cannot be null.");
    	}

    	double[] out = new double[data1.length];
    	
    	for (int i=0; i<data1.length; i++)
    		out[i] = data1[i]*data2;
    	
    	return out;
    }
    
    public static double[] element_multiply(double[] data1, double[] data2) {
    	// Check for NULL exception.
    	if ((data1 == null) || (data2 == null)) {
    		throw new RuntimeException("data cannot be null.");
    	}
    	
    	// Check for mismatch.
    	if (data1.length != data2.length) {
    		throw new RuntimeException("dimension mismatch.");
    	}
    	
    	double[] out = new double[data1.length];
    	
    	for (int i=0; i<data1.length; i++)
    		out[i] = data1[i]*data2[i];
    	
    	return out;
    }
    
    /**
     * w[n] = 0.54 - 0.46 cos(2*pi*n/(M-1)); M = 5 gives 0.08, 0.54, 1.0, 0.54, 0.08. M = 1 divides
     * 0 by 0 and yields NaN, and M = 0 yields an empty array.
     */
    public static double[] hamming(int M) {
        if (M < 0) { throw new RuntimeException("window length cannot be negative"); }

        double[] w = new double[M];

        // hamming window formula
        for (int n = 0; n < M; n++)
            w[n] = 0.54 - 0.46 * Math.cos(2 * Math.PI * n / (M - 1));

        return w;
    }
    
    /**
     * Per Math.log10, zero maps to -Infinity and negatives map to NaN.
     */
    public static double[] log10(double[] data1) {
    	// Check for NULL exception.
    	if (data1 == null) {
    		throw new RuntimeException("data cannot be null.");
    	}

    	double[] out = new double[data1.length];
    	
    	for (int i=0; i<data1.length; i++)
    		out[i] = Math.log10(data1[i]);
    	
    	return out;
    }
    
    public static double[] cos(double[] data1) {
    	// Check for NULL exception.
    	if (data1 == null) {
    		throw new RuntimeException("data cannot be null.");
    	}

    	double[] out = new double[data1.length];
    	
    	for (int i=0; i<data1.length; i++) 
    		out[i] = Math.cos(data1[i]);
    	
    	return out;
    }
    
    public static double[] sine(double[] data1) {
    	// Check for NULL exception.
    	if (data1 == null) {
    		throw new RuntimeException("data cannot be null.");
    	}

    	double[] out = new double[data1.length];
    	
    	for (int i=0; i<data1.length; i++) 
    		out[i] = Math.sin(data1[i]);
    	
    	return out;
    }
    
    public static double[] tan(double[] data1) {
    	// Check for NULL exception.
    	if (data1 == null) {
    		throw new RuntimeException("data cannot be null.");
    	}

    	double[] out = new double[data1.length];
    	
    	for (int i=0; i<data1.length; i++) 
    		out[i] = Math.tan(data1[i]);
    	
    	return out;
    }
    
    public static double[] ln(double[] data1) {
    	// Check for NULL exception.
    	if (data1 == null) {
    		throw new RuntimeException("data cannot be null.");
    	}

    	double[] out = new double[data1.length];
    	
    	for (int i=0; i<data1.length; i++) 
    		out[i] = Math.log(data1[i]);
    	
    	return out;
    }
    
    public static double[] sqrt(double[] data1) {
    	// Check for NULL exception.
    	if (data1 == null) {
    		throw new RuntimeException("data cannot be null.");
    	}

    	double[] out = new double[data1.length];
    	
    	for (int i=0; i<data1.length; i++) 
    		out[i] = Math.sqrt(data1[i]);
    	
    	return out;
    }
    
    /**
     * Integers from start to stop inclusive, in steps of step, as doubles; e.g. (0, 12) gives the
     * 13 values 0..12. A stop not above start throws, and step 0 divides by zero.
     */
    public static double[] create_range(int start, int stop, int step) {
    	if (stop <= start) {
    		throw new RuntimeException("start index must be larger than start index.");
    	}
    	
    	double[] out = new double[(stop - start)/step + 1];
    	
    	int value = start;
    	for (int i=0; i<out.length; i++) {
    		out[i] = value;
    		value  = value + step;
    	}
    	
    	return out;
    }
    
    public static double[] create_range(int start, int stop) {
    	return create_range(start,stop,1);
    }
        
    public static double dtw_distance(Matrix s1, Matrix s2) {
         return dtw_distance(s1,s2,true);
    }

    public static double dtw_distance(double[][] s1, double[][] s2) {
        return dtw_distance(new Matrix(s1),new Matrix(s2));
    }

    /**
     * Returns only the cost; for an unreachable alignment it is the INF-level sum, not divided by
     * any path length.
     */
    public static double dtw_distance(Matrix s1, Matrix s2, boolean useWeight) {
    	Matrix[] result = dtw(s1,s2,useWeight);
    	
    	return result[0].get(0, 0);
    }
    
    /**
     * Aligns the columns of s1 (N frames, index i) with the columns of s2 (M frames, index j) and
     * returns {1-value cost matrix, path}. Each step advances j by one and i by 0, 1 or 2, and two
     * steps that keep i cannot follow each other. The path starts at (0, 0) and ends at (N-1,
     * M-1).
     */
    public static Matrix[] dtw(Matrix s1, Matrix s2, boolean useWeight) {
        // Error check.
        if ((s1 == null) || (s2 == null))
            throw new RuntimeException("Cannot warp null matrices.");
        if (s1.num_rows() != s2.num_rows())
            throw new RuntimeException("Matrices must have the same row count.");
        
        int M = s2.num_cols();
        int N = s1.num_cols();
        // DP holds the local Euclidean distances, Dad the accumulated costs, and TBr/TBc the row
        // and column of each cell's predecessor.
        Matrix DP = new Matrix(N,M);
        Matrix TBr = new Matrix(N,M);
        Matrix TBc = new Matrix(N,M);
        Matrix Dad = new Matrix(N,M);

        // create point to point data matrix
        // using euclidean distance as base distance.
        for (int i = 0; i < N; i++){
            for (int j = 0; j < M; j++){
                DP.set(i,j,Math.sqrt(s1.get_column(i).
                        el_sub(s2.
                                get_column(j)).
                        el_pow(2.0).
                        sum()));
            }
        }



        // create artificial edges.
        Dad.set(0,0, DP.get(0,0));
        // -1 in the backpointers marks the path's start and ends the traceback.
        TBr.set(0,0,-1);
        TBc.set(0,0,-1);
        // Column 1, where s2 has one, is reached from (0, 0) by a step that keeps i at 0.
        if (M > 1) {
            Dad.set(0,1,Dad.get(0,0) + DP.get(0,1));
            TBr.set(0,1, 0);
            TBc.set(0,1, 0);
        }
        // Row 0 beyond column 1 would need a second i-keeping step in a row, which is not allowed.
        for (int j = 2; j < M; j++){
            // INF marks a cell that cannot be reached.
            Dad.set(0,j,Matrix.INF);
            TBr.set(0,j,Matrix.INF);
            TBc.set(0,j,Matrix.INF);
        }


        // Column 0 below row 0 cannot be reached because every step advances j.
        for (int i = 1; i < N; i++){
            Dad.set(i,0,Matrix.INF);
            TBr.set(i,0,Matrix.INF);
            TBc.set(i,0,Matrix.INF);
        }

        // set minimum values for paths
        double[] val;
        double min;
        int lowindex = 0;
        // Row-major order works because every candidate predecessor lies in column j - 1 at a row
        // no greater than i, and all of these are filled earlier.
        for(int i = 1; i < N; i++) {
            for (int j = 1; j < M; j++) {

                if (i >= 2){
                    // TBr(i, j-1) == i means (i, j-1) was itself reached by an i-keeping step, so
                    // a second such step is excluded.
                    if (TBr.get(i,j-1) != i) { // is a legal step?
                        val = new double[3];
                        val[0] = Dad.get(i - 1, j - 1) + DP.get(i, j); //diagonal step
                        val[1] = Dad.get(i, j - 1) + DP.get(i, j); // horizontal step
                        val[2] = Dad.get(i - 2, j - 1) + DP.get(i, j); //2 horizontal 1 diagonal step
                        // min returns {cost, index}; on ties the lower index wins, so the diagonal
                        // step beats the i-keeping step, which beats the two-row step.
                        val = min(val);
                        lowindex = (int)val[1];
                        min = val[0];
                        Dad.set(i,j,min);
                    }else if (TBr.get(i,j-1) == i){ // if its been 2 horizontals since last diag., null.
                        val = new double[3];
                        val[0] = Dad.get(i-1,j-1) + DP.get(i,j); //diagonal step
                        val[1] = Matrix.INF; // null this path
                        val[2] = Dad.get(i-2,j-1) + DP.get(i,j); //2 horizontal 1 diagonal step
                        val = min(val);
                        lowindex = (int)val[1];
                        min = val[0];
                        Dad.set(i,j,min);
                    }
                }else if( i == 1){
                    if (TBr.get(i,j-1) != i) { // is a legal step?
                        val = new double[3];
                        val[0] = Dad.get(i-1,j-1) + DP.get(i,j); //diagonal step
                        val[1] = Dad.get(i,j-1) + DP.get(i,j); // horizontal step
                        val[2] = Matrix.INF; // null this path
                        val = min(val);
                        lowindex = (int)val[1];
                        min = val[0];
                        Dad.set(i,j,min);
                    }else if (TBr.get(i,j-1) == i){ // if its been 2 horizontals since last diag., null.
                        val = new double[3];
                        val[0] = Dad.get(i-1,j-1) + DP.get(i,j); //diagonal step
                        val[1] = Matrix.INF; // null this path
                        val[2] = Matrix.INF; // null this path
                        val = min(val);
                        lowindex = (int)val[1];
                        min = val[0];
                        Dad.set(i,j,min);
                    }
                }


                // lowindex maps back to the chosen step: 0 is diagonal, 1 keeps i, 2 comes from
                // two rows up.
                if (lowindex == 0) {      // use diagonal predecessor
                    TBr.set(i,j,i-1);
                    TBc.set(i,j,j-1);
                } else if (lowindex == 1) {    // use horizontal predecessor
                    TBr.set(i,j,i);
                    TBc.set(i,j,j-1);
                } else {              // use 2 horizontals diagonal predecessor
                    TBr.set(i,j,i-2);
                    TBc.set(i,j,j-1);
                }
            }
        } // end for loops-all forward paths.
        double score = Dad.get(N-1,M-1);
        // check for impossible paths.
        if (score >= Matrix.INF){
            // For an unreachable end, the cost is returned without weighting and the path is new
            // Matrix(0, 0).
            return new Matrix[]{new Matrix(new double[]{score}),new Matrix(0,0)};
        }
        // build warp path.
        int curi = N - 1;
        int curj = M - 1;
        int[] lastpoint = new int[]{curi,curj};
        Matrix w = new Matrix(new double[]{lastpoint[0],lastpoint[1]});
        while((curi != -1) && (curj != -1)){
            lastpoint[0] = (int)TBr.get(curi,curj);
            lastpoint[1] = (int)TBc.get(curi,curj);
            Matrix cur = new Matrix(new double[]{lastpoint[0],lastpoint[1]});
            w = w.stack(cur);
            curi = lastpoint[0];
            curj = lastpoint[1];

        }
        w = w.row_remove(0);
        // With useWeight, the cost is divided by the rows left in w, e.g. 12.0 over 4 rows gives
        // 3.0.
        if (useWeight) score = score/w.num_rows();
        return new Matrix[]{new Matrix(new double[]{score}),w};
    }

    /**
     * Copies data into an array of length newLen, zero-filling the tail or truncating when newLen
     * is shorter; a negative newLen throws NegativeArraySizeException.
     */
    public static double[] zero_padding(double[] data, int newLen) {
    	if (data == null) {
    		throw new RuntimeException("signal cannot be null.");
    	}
    	return Arrays.copyOf(data, newLen);
    }
}
