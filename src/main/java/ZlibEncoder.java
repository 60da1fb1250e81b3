/*
 * zlib deflater (JZlib) behind a PngFilterStream: attach starts it at the default compression
 * level, release ends it.
 */
import com.jcraft.jzlib.Deflater;
import com.jcraft.jzlib.JZlib;

public final class ZlibEncoder {
	Deflater stream;

	public ZlibEncoder() {
	}

	public final void attach(PngFilterStream s) {
		stream = new Deflater();
		stream.init(JZlib.Z_DEFAULT_COMPRESSION);
	}

	public final void release() {
		stream.end();
		stream = null;
	}
}
