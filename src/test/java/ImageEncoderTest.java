/*
 * Checks the PNG and BMP output of ImageEncoder by decoding it again, with ImageIO and by hand.
 * sample() fills a 7x5 ARGB image that is white except for three pixels; the PNG tests decode it
 * back. The PNG tests check pixels with alpha, the zlib stream inside IDAT, and every chunk's
 * CRC-32. The BMP tests check the bottom-up colours and the row padding to four bytes.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Inflater;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ImageEncoderTest {

	static int[] argb = new int[35];

	static Image sample() {
		App.start();
		java.util.Arrays.fill(argb, 0xFFFFFFFF);
		argb[8] = 0xFFFF0000;
		// Half-transparent blue. The BMP test expects it back as opaque 0xFF0000FF, so the BMP
		// keeps the raw colour and drops the alpha rather than blending it.
		argb[17] = 0x800000FF;
		argb[34] = 0xFF00C000;
		return Image.createRGBImage(argb, 7, 5, true);
	}

	static BufferedImage decode(byte[] b) throws Exception {
		return ImageIO.read(new ByteArrayInputStream(b));
	}

	@Test
	public void pngKeepsPixelsAndAlpha() throws Exception {
		BufferedImage p = decode(ImageEncoder.encodePng(7, 5, sample()));
		assertEquals(7, p.getWidth());
		assertEquals(5, p.getHeight());
		for (int i = 0; i < 35; i++) assertEquals(argb[i], p.getRGB(i % 7, i / 7));
	}

	@Test
	public void pngOfOnePixelOrRandomPixelsInflatesWhole() throws Exception {
		App.start();
		Random random = new Random(7);
		int[][] images = { { 0xFFFFFFFF }, new int[256] };
		for (int i = 0; i < 256; i++) images[1][i] = random.nextInt();
		for (int[] px : images) {
			int w = px.length == 1 ? 1 : 16;
			byte[] b = ImageEncoder.encodePng(w, w, Image.createRGBImage(px, w, w, true));
			// IDAT follows the signature and the IHDR chunk
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(b, 33, b.length));
			byte[] idat = new byte[in.readInt()];
			// Skips the four-byte chunk type "IDAT", so readFully takes only the compressed data.
			in.skipBytes(4);
			in.readFully(idat);
			Inflater inflater = new Inflater();
			inflater.setInput(idat);
			// One filter byte plus 4 bytes per pixel on each row gives w*(4w+1). For w=16 that is
			// 1040, and the one spare byte shows that inflate stops at exactly that count.
			byte[] rows = new byte[w * w * 4 + w + 1];
			assertEquals(rows.length - 1, inflater.inflate(rows));
			assertTrue(inflater.finished());
			for (int i = 0; i < px.length; i++) {
				// Row i/w starts at (i/w)*(4w+1); one byte skips the filter byte and each column
				// takes 4 bytes. E.g. w=16, i=17 gives 65 + 1 + 4 = 70.
				int at = i / w * (w * 4 + 1) + 1 + i % w * 4;
				assertEquals(px[i], (rows[at] & 0xFF) << 16 | (rows[at + 1] & 0xFF) << 8 | rows[at + 2] & 0xFF | rows[at + 3] << 24);
			}
		}
	}

	@Test
	public void bmpKeepsColoursBottomUpAndDropsAlpha() throws Exception {
		byte[] b = ImageEncoder.encodeBmp(7, 5, sample());
		BufferedImage p = decode(b);
		assertEquals(5, p.getHeight());
		for (int i = 0; i < 35; i++) assertEquals(argb[i] | 0xFF000000, p.getRGB(i % 7, i / 7));
	}

	@Test
	public void bmpRowsArePaddedToFourBytesForWidthsOneToFour() throws Exception {
		App.start();
		for (int w = 1; w <= 4; w++) {
			int[] px = new int[w * 2];
			for (int i = 0; i < px.length; i++) px[i] = 0xFF000000 | i * 0x251A0F;
			byte[] b = ImageEncoder.encodeBmp(w, 2, Image.createRGBImage(px, w, 2, false));
			// A 54-byte header plus each row's 3w bytes rounded up to a multiple of 4: w=1 gives
			// 4, w=3 gives 12, so w=3 totals 54 + 24 = 78.
			assertEquals(54 + 2 * (w * 3 + 3 & ~3), b.length);
			// Bytes 2 and 3 hold the low 16 bits of the little-endian file size.
			assertEquals(b.length, b[2] & 0xFF | (b[3] & 0xFF) << 8);
			BufferedImage p = decode(b);
			for (int i = 0; i < px.length; i++) assertEquals(px[i], p.getRGB(i % w, i / w));
		}
	}

	@Test
	public void pngChunksEndWithTheirCrc32() throws Exception {
		byte[] b = ImageEncoder.encodePng(7, 5, sample());
		// Starts after the 8-byte signature. Each chunk is read as its length, then type plus
		// data, then a CRC computed over type plus data.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(b, 8, b.length));
		String tags = "";
		while (in.available() > 0) {
			byte[] c = new byte[in.readInt() + 4];
			in.readFully(c);
			CRC32 crc = new CRC32();
			crc.update(c);
			assertEquals(crc.getValue(), in.readInt() & 0xFFFFFFFFL);
			tags += new String(c, 0, 4);
		}
		assertEquals("IHDRIDATIEND", tags);
	}
}
