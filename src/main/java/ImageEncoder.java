/*
 * Encodes an MIDP Image as PNG or uncompressed 24-bit BMP bytes. Both paths read every pixel as an
 * ARGB int with getRGB and call Browser.instance.setBusy first. The PNG path lays pixels out as
 * RGBA scanlines, runs them through a PngFilterStream driven by a ZlibEncoder, and wraps the
 * output in IHDR, IDAT and IEND chunks, each closed by a CRC-32 from a lazily built table dropped
 * after use. width and height must match the image, since headers and layout use the parameters
 * while pixels come from the image.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import com.jcraft.jzlib.JZlib;

public final class ImageEncoder {
	private static int[] crcTable = null;

	private static int[] getPixels(Image image) {
		int width = image.getWidth();
		int height = image.getHeight();
		int[] pixels = new int[width * height];
		image.getRGB(pixels, 0, width, 0, 0, width, height);
		return pixels;
	}

	public static byte[] encodePng(int width, int height, Image image) throws IOException {
		int[] pixels = getPixels(image);

		Browser.instance.setBusy(true, Browser.instance.appState);
		byte[] header = { -119, 80, 78, 71, 13, 10, 26, 10 };

		ByteArrayOutputStream ihdrByteStream = new ByteArrayOutputStream(13);
		DataOutputStream ihdrStream = new DataOutputStream(ihdrByteStream);
		// IHDR body: width, height, bit depth 8, colour type 6 (RGBA in the PNG standard), then
		// compression, filter and interlace methods 0.
		ihdrStream.writeInt(width);
		ihdrStream.writeInt(height);
		ihdrStream.writeByte(8);
		ihdrStream.writeByte(6);
		ihdrStream.writeByte(0);
		ihdrStream.writeByte(0);
		ihdrStream.writeByte(0);
		byte[] ihdrChunk = makeChunk("IHDR", ihdrByteStream.toByteArray());
		byte[] raw = buildScanlines(width, height, pixels);

		System.gc();
		// The output buffer holds zlib's worst case, data that do not compress (compressBound in
		// zlib.h); only the first totalOutput bytes are kept afterwards.
		byte[] deflated = new byte[raw.length + (raw.length >> 12) + (raw.length >> 14) + (raw.length >> 25) + 13];
		PngFilterStream filter = new PngFilterStream();
		filter.encoder = new ZlibEncoder();
		filter.encoder.attach(filter);

		filter.input = raw;
		filter.inputPos = 0;
		filter.inputLength = raw.length;
		filter.output = deflated;
		filter.outputPos = 0;
		filter.outputLength = deflated.length;

		filter.filter(JZlib.Z_NO_FLUSH);
		filter.filter(JZlib.Z_FINISH);

		if (filter.encoder != null) {
			filter.encoder.release();
			filter.encoder = null;
		}
		System.gc();
		byte[] compressed = new byte[(int) filter.totalOutput];
		System.arraycopy(deflated, 0, compressed, 0, compressed.length);

		byte[] idatChunk = makeChunk("IDAT", compressed);
		byte[] iendChunk = makeChunk("IEND", new byte[0]);
		// All chunks are built by now, so the table is released and crc32 rebuilds it on the next
		// call.
		crcTable = null;

		System.gc();
		ByteArrayOutputStream assembled = new ByteArrayOutputStream(
				header.length + ihdrChunk.length + idatChunk.length + iendChunk.length);
		assembled.write(header);
		assembled.write(ihdrChunk);
		assembled.write(idatChunk);
		assembled.write(iendChunk);
		byte[] pngBytes = assembled.toByteArray();
		System.gc();
		return pngBytes;
	}

	private static byte[] buildScanlines(int width, int height, int[] pixels) {
		int pixelIdx = 0;
		int out = 0;
		// Each row is one filter byte 0 then four bytes per pixel; a 2x3 image needs 2*3*4+3 = 27
		// bytes.
		byte[] result = new byte[width * height * 4 + height];
		for (int row = 0; row < height; row++) {
			result[out++] = 0;
			for (int col = 0; col < width; col++) {
				// The ARGB int is reordered to R, G, B, A; each byte cast keeps the low 8 bits of
				// its shift.
				result[out++] = (byte) (pixels[pixelIdx] >> 16);
				result[out++] = (byte) (pixels[pixelIdx] >> 8);
				result[out++] = (byte) pixels[pixelIdx];
				result[out++] = (byte) (pixels[pixelIdx++] >> 24);
			}
		}
		return result;
	}

	private static byte[] makeChunk(String tag, byte[] data) throws IOException {
		// Chunk layout is length, four-byte tag, data, CRC, hence 12 bytes beyond the data.
		ByteArrayOutputStream chunkStream = new ByteArrayOutputStream(data.length + 12);
		DataOutputStream dos = new DataOutputStream(chunkStream);
		dos.writeInt(data.length);

		byte[] tagBytes = new byte[4];
		for (int i = 0; i < 4; i++) {
			tagBytes[i] = (byte) tag.charAt(i);
		}
		dos.write(tagBytes);
		dos.write(data);
		// The CRC covers tag and data but not the length, starting from -1 and complemented when
		// written.
		int crc = crc32(crc32(-1, tagBytes), data);
		dos.writeInt(~crc);

		byte[] result = chunkStream.toByteArray();
		System.gc();
		return result;
	}

	private static int crc32(int crc, byte[] data) {
		int i;
		if (crcTable == null) {
			crcTable = new int[256];
			int n = 0;
			while (n < 256) {
				int c = n;
				int k = 0;
				while (k < 8) {
					// Each table entry is its index run through eight shift-and-conditional-xor
					// rounds.
					c = (c & 1) > 0 ? -306674912 ^ c >>> 1 : c >>> 1;
					k++;
				}
				crcTable[n] = c;
				n++;
			}
		}
		i = 0;
		while (i < data.length) {
			crc = crcTable[(crc ^ data[i]) & 255] ^ crc >>> 8;
			i++;
		}
		return crc;
	}

	public static byte[] encodeBmp(int width, int height, Image image) throws IOException {
		int[] pixels = getPixels(image);
		Browser.instance.setBusy(true, Browser.instance.appState);

		// Rows are padded to a multiple of 4 bytes; width 5 gives 15 bytes plus 1 padding.
		int rowPadding = (4 - width * 3 % 4) % 4;
		int totalSize = 54 + height * (rowPadding + width * 3);
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream(totalSize);
		DataOutputStream dos = new DataOutputStream(byteStream);
		dos.writeByte(66);
		dos.writeByte(77);
		// DataOutputStream writes big-endian, while BMP header fields are little-endian, so they
		// are byte-swapped.
		dos.writeInt(swapInt32(totalSize));
		dos.writeInt(0);
		dos.writeInt(swapInt32(54));
		dos.writeInt(swapInt32(40));
		dos.writeInt(swapInt32(width));
		dos.writeInt(swapInt32(height));
		dos.writeShort(swapInt16((short) 1));
		dos.writeShort(swapInt16((short) 24));
		dos.writeInt(0);
		dos.writeInt(0);
		dos.writeInt(0);
		dos.writeInt(0);
		dos.writeInt(0);
		dos.writeInt(0);
		// Rows go bottom-up, each pixel as blue, green, red, with alpha dropped.
		for (height = height - 1; height >= 0; height--) {
			for (int col = 0; col < width; col++) {
				int idx = col + width * height;
				dos.writeByte(pixels[idx] & 255);
				dos.writeByte(pixels[idx] >>> 8 & 255);
				dos.writeByte(pixels[idx] >>> 16 & 255);
			}
			for (int pad = 0; pad < rowPadding; pad++) {
				dos.writeByte(0);
			}
		}
		byte[] bmpData = byteStream.toByteArray();
		byteStream.close();
		// The written length must equal the size declared in the header.
		if (bmpData.length != totalSize) {
			throw new RuntimeException("bad math");
		}
		return bmpData;
	}

	private static int swapInt32(int v) {
		return (v & 255) << 24 | (v >> 8 & 255) << 16 | (v >> 16 & 255) << 8 | v >>> 24;
	}

	private static short swapInt16(short v) {
		return (short) ((v & 255) << 8 | v >> 8 & 255);
	}
}
