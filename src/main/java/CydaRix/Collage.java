package CydaRix;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;

// Collage -- a named piece of vector art: filled shapes, each a colour and a
// path, drawn in order around the origin (the reference point)

public class Collage {

  private Collage (String name, Color[] colours, Path2D[] shapes) {
    mName = name;
    mColours = colours;
    mShapes = shapes;
  }

  // readCollage -- read one collage written as: the name (UTF), the number of
  // shapes (int), then for each shape its colour (int ARGB), its winding rule
  // (int, as PathIterator), its number of segments (int) and each segment as
  // its type (int, as PathIterator) followed by the segment's coordinates
  // (floats: 2 for a move or line, 4 for a quad, 6 for a cubic, 0 for a close)
  public static Collage readCollage (ObjectInputStream in) throws IOException {
    String name = in.readUTF ();
    int numShapes = in.readInt ();
    Color[] colours = new Color [numShapes];
    Path2D[] shapes = new Path2D [numShapes];
    float[] c = new float [6];
    for (int k = 0; k < numShapes; ++k) {
      colours [k] = new Color (in.readInt (), true);
      Path2D.Float path = new Path2D.Float (in.readInt ());
      int numSegments = in.readInt ();
      for (int s = 0; s < numSegments; ++s) {
        int type = in.readInt ();
        for (int i = 0; i < kNumCoords [type]; ++i) {
          c [i] = in.readFloat ();
        }
        switch (type) {
          case PathIterator.SEG_MOVETO: path.moveTo (c [0], c [1]); break;
          case PathIterator.SEG_LINETO: path.lineTo (c [0], c [1]); break;
          case PathIterator.SEG_QUADTO: path.quadTo (c [0], c [1], c [2], c [3]); break;
          case PathIterator.SEG_CUBICTO:
            path.curveTo (c [0], c [1], c [2], c [3], c [4], c [5]);
            break;
          default: path.closePath (); break;
        }
      }
      shapes [k] = path;
    }
    return new Collage (name, colours, shapes);
  }

  public String getName () {
    return mName;
  }

  // makeTransformedCollage -- a copy with every shape transformed
  public Collage makeTransformedCollage (AffineTransform at) {
    Path2D[] shapes = new Path2D [mShapes.length];
    for (int k = 0; k < mShapes.length; ++k) {
      // The copy keeps the winding rule.
      shapes [k] = new Path2D.Float (mShapes [k], at);
    }
    return new Collage (mName, mColours, shapes);
  }

  // makeSpriteFrame -- draw into an image just big enough, with the origin's
  // pixel as the reference point
  public SpriteFrame makeSpriteFrame (boolean antialias) {
    Rectangle2D bounds = null;
    for (Path2D shape : mShapes) {
      if (bounds == null) {
        bounds = shape.getBounds2D ();
      } else {
        bounds.add (shape.getBounds2D ());
      }
    }
    // A spare pixel each side keeps the antialiased edges.
    int x0 = (int)Math.floor (bounds.getMinX ()) - 1;
    int y0 = (int)Math.floor (bounds.getMinY ()) - 1;
    int x1 = (int)Math.ceil (bounds.getMaxX ()) + 1;
    int y1 = (int)Math.ceil (bounds.getMaxY ()) + 1;
    BufferedImage image = Env.createTranslucentImage (x1 - x0, y1 - y0);
    Graphics2D g2 = image.createGraphics ();
    g2.translate (-x0, -y0);
    fillShapes (g2, antialias);
    g2.dispose ();
    return new SpriteFrame (image, -x0, -y0);
  }

  // makeMaskArea -- the area the shapes cover, grown by margin pixels
  public AreaWithBounds makeMaskArea (int margin) {
    Area area = new Area ();
    for (Path2D shape : mShapes) {
      area.add (new Area (shape));
    }
    if (margin > 0) {
      BasicStroke stroke = new BasicStroke (2 * margin, BasicStroke.CAP_ROUND,
                                            BasicStroke.JOIN_ROUND);
      area.add (new Area (stroke.createStrokedShape (area)));
    }
    return new AreaWithBounds (area);
  }

  // draw -- origin at x,y, rotated by angle (radians) and scaled
  public void draw (Graphics2D g2, int x, int y, boolean antialias,
                    float angle, float scale) {
    AffineTransform oldTransform = g2.getTransform ();
    Paint oldPaint = g2.getPaint ();
    Object oldAntialias = g2.getRenderingHint (RenderingHints.KEY_ANTIALIASING);
    g2.translate (x, y);
    g2.rotate (angle);
    g2.scale (scale, scale);
    fillShapes (g2, antialias);
    g2.setTransform (oldTransform);
    g2.setPaint (oldPaint);
    if (oldAntialias != null) {
      g2.setRenderingHint (RenderingHints.KEY_ANTIALIASING, oldAntialias);
    }
  }

  // fillShapes -- fill every shape in order, later ones on top
  private void fillShapes (Graphics2D g2, boolean antialias) {
    g2.setRenderingHint (RenderingHints.KEY_ANTIALIASING,
                         antialias ? RenderingHints.VALUE_ANTIALIAS_ON
                                   : RenderingHints.VALUE_ANTIALIAS_OFF);
    for (int k = 0; k < mShapes.length; ++k) {
      g2.setColor (mColours [k]);
      g2.fill (mShapes [k]);
    }
  }


  // number of coordinates for each PathIterator segment type
  private static final int[] kNumCoords = { 2, 2, 4, 6, 0 };

  // name, and the shapes with their colours
  private String mName;
  private Color[] mColours;
  private Path2D[] mShapes;
}
