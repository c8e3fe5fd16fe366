import edu.gatech.team4180.dsp.DSP;
import edu.gatech.team4180.dsp.SpeechFeatures;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Enrols one recording of a phrase and checks another against it, as a caller of the library would.
 * Run from the project's root after the build: java -cp target/classes examples/Verify.java a.wav b.wav
 */
public class Verify {
	
	/**
	 * Compares two WAV recordings by reading both, rebuilding one from its stored array, and
	 * printing the DTW distance and the match decision.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.out.println("usage: java -cp target/classes examples/Verify.java enrolled.wav attempt.wav");
			return;
		}
		
		// An app would save the stored array and rebuild the features from it later.
		double[] stored = read(args[0]).toStorableArray();
		SpeechFeatures enrolled = new SpeechFeatures(stored);
		SpeechFeatures attempt = read(args[1]);
		
		// The true flag gives the weighted distance, divided by the path length. The match
		// decision below comes from compare(), not from this printed value.
		double dist = DSP.dtw_distance(attempt.getFeatures(), enrolled.getFeatures(), true);
		System.out.println("DTW distance: " + dist);
		System.out.println(enrolled.compare(attempt) ? "match" : "no match");
	}
	
	// reads a 16-bit mono PCM WAV file into features at the file's own sample rate
	private static SpeechFeatures read(String path) throws Exception {
		AudioInputStream in = AudioSystem.getAudioInputStream(new File(path));
		AudioFormat f = in.getFormat();
		
		// The loop below reads one short per sample, so 8-bit, 24-bit or stereo data would be
		// misread rather than rejected later.
		if (f.getEncoding() != AudioFormat.Encoding.PCM_SIGNED || f.getSampleSizeInBits() != 16 || f.getChannels() != 1)
			throw new RuntimeException("expected 16-bit mono PCM: " + path);
		
		ByteBuffer b = ByteBuffer.wrap(in.readAllBytes());
		in.close();
		// The buffer must follow the stream's byte order, or every sample comes out byte-swapped.
		b.order(f.isBigEndian() ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
		// Integer division drops an odd trailing byte.
		double[] signal = new double[b.capacity() / 2];
		
		for (int i = 0; i < signal.length; i++)
			signal[i] = b.getShort(2*i) / 32768.0;
		
		return new SpeechFeatures(signal, (int) f.getSampleRate(), SpeechFeatures.DEFAULT_FFT_SIZE,
		                          SpeechFeatures.DEFAULT_WIND_SHIFT);
	}
}
