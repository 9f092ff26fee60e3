/*
 * Stores a rectangle as its top-left corner and size, reports its edges as inclusive pixel bounds,
 * and can apply itself as the clip region of a Graphics2D.
 */
package CydaRix;

import java.awt.Graphics2D;

public class SpriteWindow
{
	private int mClipX, mClipY, mClipWidth, mClipHeight;

	public SpriteWindow (int x, int y, int width, int height)
	{
		set (x, y, width, height);
	}

	public void set (int x, int y, int width, int height)
	{
		mClipX = x;
		mClipY = y;
		mClipWidth = width;
		mClipHeight = height;
	}

	public int getX ()
	{
		return (mClipX);
	}

	public int getY ()
	{
		return (mClipY);
	}

	public int getWidth ()
	{
		return (mClipWidth);
	}

	public int getHeight ()
	{
		return (mClipHeight);
	}

	public int getMinX ()
	{
		return (mClipX);
	}

	public int getMaxX ()
	{
		// The max edge is inclusive, so x 10 and width 5 give 14; a zero width gives a max below
		// the min.
		return (mClipX + mClipWidth - 1);
	}

	public int getMinY ()
	{
		return (mClipY);
	}

	public int getMaxY ()
	{
		return (mClipY + mClipHeight - 1);
	}

	public void clipToWindow (Graphics2D g2)
	{
		// setClip replaces any clip already on g2 rather than intersecting with it.
		g2.setClip (mClipX, mClipY, mClipWidth, mClipHeight);
	}
}
