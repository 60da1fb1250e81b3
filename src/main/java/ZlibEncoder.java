/*
 * zlib deflater (JZlib) behind a PngFilterStream: attach starts it at the default compression
 * level, release ends it.
 */
import com.jcraft.jzlib.Deflater;
import com.jcraft.jzlib.JZlib;

public final class ZlibEncoder {
	Deflater stream;
	private PngFilterStream owner;

	public ZlibEncoder() {
	}

	public final void attach(PngFilterStream s) {
		owner = s;
		stream = new Deflater();
		stream.init(JZlib.Z_DEFAULT_COMPRESSION);
	}

	public final void release() {
		stream.end();
		stream = null;
		owner = null;
	}
}
