/*
 * Holds frame images, their indexes and a count, initially unset.
 */
import javax.microedition.lcdui.Image;

public final class SpriteFrames
{

	public Image[] frames;

	public int[] frameIndexes;

	public int frameCount;

	public SpriteFrames(byte marker)
	{
		this();
	}

	private SpriteFrames()
	{
	}
}
