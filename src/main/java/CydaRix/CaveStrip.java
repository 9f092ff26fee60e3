/*
 * Prerenders one straight segment of cave wall between a left height yL and a right height yR into
 * a translucent image only as tall as the slope plus margins. The floor side is filled black down
 * to the image bottom, and the ceiling side up to its top. A white antialiased edge extends past
 * both ends along the neighbouring gradients. The filled shape also becomes the collision area,
 * placed by getCollider at the same spot the image is drawn. display paints the rest of the screen
 * beyond the image black.
 */
package CydaRix;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

public class CaveStrip {
	private static final Color kFillColour = Color.BLACK;
	private static final Color kLineColour = Color.WHITE;
	private static final Color kBlankColour = new Color(0,0,0,0);
	private static final Stroke kStroke = new BasicStroke(2.5f);
	private static final int kMargin = 5;

	private int mYTop;  //what y (screen) corresponds to image y=0?
	private boolean mIsFloor;
	private BufferedImage mImage;
	private AreaWithBounds mArea;

	public CaveStrip(int width, 
		int yL, int yR, double gradL, double gradR, boolean isFloor)
	{
		mIsFloor = isFloor;
		// The image top is 5 pixels above the higher edge point. For example, yL=200 and yR=180
		// give mYTop=175 and an image height of 30.
		mYTop = Math.min(yL, yR)-kMargin;
		mImage = Env.createTranslucentImage(width, Math.abs(yL-yR)+2*kMargin);
		Graphics2D g2 = mImage.createGraphics();
		g2.setBackground(kBlankColour);
		g2.clearRect(0, 0, mImage.getWidth(), mImage.getHeight());
		
		//fill the cave
		GeneralPath shape = new GeneralPath();
		// The floor shape is closed along the image bottom and the ceiling shape along its top, so
		// the fill lies on the solid side of the edge.
		int h = (mIsFloor ? mImage.getHeight() : 0);
		shape.moveTo(0, h);
		shape.lineTo(width, h);
		shape.lineTo(width, yR-mYTop);
		shape.lineTo(0, yL-mYTop);
		shape.closePath();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
			RenderingHints.VALUE_ANTIALIAS_OFF);
		g2.setColor(kFillColour);
		g2.fill(shape);
		
		//draw an outline of the cave
		GeneralPath line = new GeneralPath();
		// The outline runs 5 pixels past each end, following the given gradients, so the lines of
		// neighbouring strips join without a gap at the seam.
		line.moveTo(-kMargin, yL-mYTop-kMargin*(float)gradL);
		line.lineTo(0, yL-mYTop);
		line.lineTo(width, yR-mYTop);
		line.lineTo(width+kMargin, yR-mYTop+kMargin*(float)gradR);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
			RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(kLineColour);
		g2.setStroke(kStroke);
		g2.draw(line);

		g2.dispose();

		// The area uses image coordinates, and getCollider offsets it to screen x and mYTop,
		// matching where display draws it.
		mArea = new AreaWithBounds( new Area(shape) );
	} //CaveStrip constructor

	public Collider getCollider(int x) {
		return new Collider(mArea, x, mYTop);
	}

	public void shiftY(int delta) {
		//used when shoving cave up/down
		mYTop += delta;
	}

	public void display(Graphics2D g2, int x) {
		// The strip is skipped entirely when it lies wholly left or right of the screen.
		if (x + mImage.getWidth() <= 0 || x >= Env.screenWidth()) return;
		if (mYTop < Env.screenHeight() && mYTop + mImage.getHeight() > 0) { 
			g2.drawImage(mImage, x, mYTop, null);
		}
		//check for bits to colour in where the above didn't draw yet
		g2.setColor(kFillColour);
		// The rock beyond the image is filled as a plain rectangle: below the image for a floor,
		// above it for a ceiling, and only where that space is on screen.
		if (mIsFloor) {
			int y = mYTop+mImage.getHeight();
			int h = Env.screenHeight()-y;
			if (h>0) g2.fillRect(x, y, mImage.getWidth(), h);
		} else {
			if (mYTop > 0) g2.fillRect(x, 0, mImage.getWidth(), mYTop);
		}
	} //display
	
} //class CaveStrip
