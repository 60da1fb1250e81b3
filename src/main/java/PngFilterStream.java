/*
 * Input and output buffers of a zlib deflate pass: filter hands them to the encoder's stream,
 * deflates, and reads the new positions, lengths and output total back.
 */
import com.jcraft.jzlib.Deflater;

public final class PngFilterStream {
	public ZlibEncoder encoder;
	public byte[] input;
	public int inputPos;
	public int inputLength;
	public byte[] output;
	public int outputPos;
	public int outputLength;
	public long totalOutput;

	// flush is a zlib flush mode: 0 for none, 4 to finish.
	public final void filter(int flush) {
		Deflater z = encoder.stream;
		z.next_in = input;
		z.next_in_index = inputPos;
		z.avail_in = inputLength;
		z.next_out = output;
		z.next_out_index = outputPos;
		z.avail_out = outputLength;
		z.deflate(flush);
		inputPos = z.next_in_index;
		inputLength = z.avail_in;
		outputPos = z.next_out_index;
		outputLength = z.avail_out;
		totalOutput = z.total_out;
	}
}
