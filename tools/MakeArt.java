// MakeArt -- writes the placeholder art read by Collage.readCollage:
// src/main/resources/CydaRix/images.clg and symbols.clg.
// Run from the project root: java tools/MakeArt.java

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds each collage in memory as shape and colour pairs; write then flattens every shape to
 * polygons and stores it, with images and symbols going to separate files in that order.
 */
public class MakeArt {

  /**
   * Relative to the working directory, and the folder must already exist, since FileOutputStream
   * creates the file but not its directories.
   */
  static final String kDir = "src/main/resources/CydaRix/";

  // colours (the background is a bright yellow-green fractal and the cave
  // black, so every shape gets a dark edge)
  static final Color kEdge = new Color(30, 10, 40);
  static final Color kShipBody = new Color(215, 225, 245);
  static final Color kShipTrim = new Color(60, 80, 170);
  static final Color kCockpit = new Color(60, 200, 255);
  static final Color kExhaust = new Color(255, 120, 30);
  static final Color kExhaustCore = new Color(255, 230, 120);
  static final Color kShrapnel = new Color(230, 40, 30);
  static final Color kBomb = new Color(220, 40, 40);
  static final Color kBombFin = new Color(150, 150, 165);
  static final Color kBug = new Color(120, 80, 230);
  static final Color kBugDark = new Color(70, 40, 140);
  static final Color kWing = new Color(200, 230, 255);
  static final Color kEye = new Color(255, 255, 255);
  static final Color kPupil = new Color(0, 0, 0);
  static final Color kGrub = new Color(240, 110, 200);
  static final Color kCorpse = new Color(140, 90, 120);
  static final Color kTail = new Color(200, 90, 40);
  static final Color kTailStripe = new Color(250, 170, 70);
  static final Color kBoss = new Color(170, 60, 190);
  static final Color kMouth = new Color(120, 0, 20);
  static final Color kSpit = new Color(80, 230, 255);
  static final Color kGlyph = new Color(255, 255, 255);

  // one collage: a name and its shapes with colours
  static class Art {
    String name;
    /**
     * Parallel to shapes: colour k belongs to shape k, kept so by add, and write pairs them by
     * index in this order.
     */
    List<Color> colours = new ArrayList<>();
    List<Shape> shapes = new ArrayList<>();
    Art(String name) { this.name = name; }
    Art add(Color c, Shape s) { colours.add(c); shapes.add(s); return this; }
    // a shape on a dark edge one pixel wide
    Art edged(Color c, Shape s) {
      Area edge = new Area(s);
      edge.add(new Area(kEdgeStroke.createStrokedShape(s)));
      return add(kEdge, edge).add(c, s);
    }
  }

  /**
   * Round caps and joins keep the edge from spiking past sharp corners, as mitred joins would.
   */
  static final BasicStroke kEdgeStroke =
      new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

  /**
   * Takes x, y pairs and closes the path back to the first point; fewer than two values or an odd
   * count throws ArrayIndexOutOfBoundsException. poly(0, 0, 4, 0, 0, 3) is a right triangle.
   */
  static Path2D poly(double... xy) {
    Path2D.Float p = new Path2D.Float();
    p.moveTo(xy[0], xy[1]);
    for (int i = 2; i < xy.length; i += 2) p.lineTo(xy[i], xy[i + 1]);
    p.closePath();
    return p;
  }

  /**
   * Centred on (cx, cy): oval(4, -3, 10, 5) spans x -1 to 9 and y -5.5 to -0.5.
   */
  static Shape oval(double cx, double cy, double w, double h) {
    return new Ellipse2D.Double(cx - w / 2, cy - h / 2, w, h);
  }

  /**
   * Layout: the art count, then for each art its name as UTF and its shape count, then for each
   * shape the ARGB colour, winding rule and segment count, and each segment's type with its
   * coordinates as floats, all after ObjectOutputStream's own stream header.
   */
  static void write(String file, List<Art> arts) throws IOException {
    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(kDir + file))) {
      out.writeInt(arts.size());
      float[] c = new float[6];
      int[] numCoords = { 2, 2, 4, 6, 0 };
      for (Art a : arts) {
        out.writeUTF(a.name);
        out.writeInt(a.shapes.size());
        for (int k = 0; k < a.shapes.size(); ++k) {
          Shape s = a.shapes.get(k);
          out.writeInt(a.colours.get(k).getRGB());
          // flattened, so every path is polygons
          PathIterator it = s.getPathIterator(null, 0.1);
          out.writeInt(it.getWindingRule());
          // Collected first because their count is written ahead of them and the iterator cannot
          // be rewound.
          List<float[]> segs = new ArrayList<>();
          for (; !it.isDone(); it.next()) {
            int type = it.currentSegment(c);
            float[] seg = new float[1 + numCoords[type]];
            seg[0] = type;
            System.arraycopy(c, 0, seg, 1, numCoords[type]);
            segs.add(seg);
          }
          out.writeInt(segs.size());
          for (float[] seg : segs) {
            out.writeInt((int) seg[0]);
            // snapped to 1/64 px, so the round edges' tiny overshoots do not grow the bounds
            for (int i = 1; i < seg.length; ++i) out.writeFloat(Math.round(seg[i] * 64) / 64f);
          }
        }
      }
    }
  }

  /**
   * Coordinates are pixels about the sprite's centre: the ship's points run from -18 to 18 in x
   * and from -12 to 12 in y.
   */
  static List<Art> images() {
    List<Art> l = new ArrayList<>();
    // ship, 36x24, nose to the right
    l.add(new Art("ship")
        .edged(kShipBody, poly(18, 2, 8, -4, -4, -6, -11, -12, -18, -12, -15, -3,
                             -18, 0, -15, 3, -18, 12, -11, 12, -4, 7, 8, 6))
        .add(kShipTrim, poly(-15, -1, -4, -2, 10, 2, -4, 4, -15, 1))
        .add(kCockpit, oval(4, -3, 10, 5)));
    l.add(new Art("ship exhaust")
        .edged(kExhaust, poly(4, 0, 1, -4, -3, -3, -4, 1, -1, 4, 3, 3))
        .add(kExhaustCore, oval(0, 0, 4, 4)));
    l.add(new Art("ship debris 1").edged(kShipBody, poly(-6, -6, 6, -3, 4, 5, -5, 4)));
    l.add(new Art("ship debris 2").edged(kShipBody, poly(-7, -3, 5, -5, 7, 2, -2, 6)));
    l.add(new Art("ship debris 3")
        .edged(kShipBody, poly(-5, -5, 7, -1, 2, 5, -6, 3))
        .add(kCockpit, oval(0, 0, 5, 3)));
    l.add(new Art("ship debris 4").edged(kShipTrim, poly(-6, -4, 6, -2, 5, 4, -4, 4)));
    // shrapnel, a shard pointing along +x (the blast turns each one outwards)
    l.add(new Art("shrapnel").edged(kShrapnel, poly(3, 0, -2, -2, -3, 0, -2, 2)));
    // bomb, 12x8, pointing along +x (its flight direction)
    l.add(new Art("bomb")
        .edged(kBombFin, poly(-6, -4, -3, 0, -6, 4, -4, 0))
        .edged(kBomb, poly(6, 0, 3, -3, -4, -3, -5, 0, -4, 3, 3, 3)));
    // bugs, 30x25, head to the left; 1 and 2 have wings up and down
    for (int k = 0; k < 3; ++k) {
      Art a = new Art("bug " + k);
      // Wings and legs are added before the body, so the body follows them in the file and, when
      // drawn in order, covers them.
      if (k == 1) {
        a.edged(kWing, poly(-2, -3, -6, -12, 2, -12, 5, -3));
        a.edged(kWing, poly(4, -3, 6, -12, 14, -11, 9, -3));
      } else if (k == 2) {
        a.edged(kWing, poly(-2, -3, -8, -7, -6, -2));
        a.edged(kWing, poly(6, -4, 16, -8, 15, -3));
      }
      a.edged(kBugDark, poly(-6, 5, -9, 12, -7, 12, -3, 6));
      a.edged(kBugDark, poly(4, 5, 3, 12, 5, 12, 7, 5));
      a.edged(kBug, oval(4, 1, 22, 14));
      a.edged(kBug, oval(-8, -1, 10, 10));
      a.add(kEye, oval(-10, -3, 4, 4));
      a.add(kPupil, oval(-11, -3, 2, 2));
      l.add(a);
    }
    l.add(new Art("bug debris 0").edged(kBug, poly(-5, -3, 5, -4, 4, 4, -4, 3)));
    l.add(new Art("bug debris 1").edged(kBug, poly(-4, -4, 5, -2, 3, 5, -5, 2)));
    l.add(new Art("bug debris 2").edged(kWing, poly(-5, 2, -2, -5, 5, -4, 3, 3)));
    l.add(new Art("bug debris 3").edged(kBugDark, poly(-5, -2, 5, -3, 5, 2, -4, 3)));
    // grubs, 10x10
    l.add(new Art("grub left")
        .edged(kGrub, poly(-5, -1, -3, -5, 1, -4, 5, -1, 5, 4, -5, 4))
        .add(kPupil, oval(-2.5, -2, 2, 2)));
    l.add(new Art("grub hanging")
        .edged(kGrub, poly(-2, -5, 2, -5, 5, 0, 3, 5, -3, 5, -5, 0))
        .add(kPupil, oval(-1.5, 2, 2, 2))
        .add(kPupil, oval(1.5, 2, 2, 2)));
    l.add(new Art("grub blank").edged(kGrub, oval(0, 0, 10, 10)));
    l.add(new Art("grub corpse")
        .edged(kCorpse, poly(-5, -1, -2, -4, 3, -4, 5, 0, 4, 4, -4, 4)));
    // boss tail segment, 48x40 with its edge
    l.add(new Art("boss tail")
        .edged(kTail, new RoundRectangle2D.Double(-23, -19, 46, 38, 18, 18))
        .add(kTailStripe, new Rectangle2D.Double(-20, -3, 40, 6)));
    l.add(new Art("boss tail debris 1").edged(kTail, poly(-8, -7, 8, -6, 7, 7, -7, 6)));
    l.add(new Art("boss tail debris 2").edged(kTail, poly(-9, -5, 6, -8, 9, 6, -5, 7)));
    l.add(new Art("boss tail debris 3").edged(kTail, poly(-7, -8, 9, -4, 6, 8, -8, 5)));
    l.add(new Art("boss tail debris 4").edged(kTailStripe, poly(-10, -3, 10, -4, 9, 3, -9, 4)));
    l.add(new Art("boss tail debris 5").edged(kTail, poly(-8, -6, 7, -7, 9, 5, -6, 8)));
    // boss head, 96x72 facing left, mouth at about (-44, 12)
    l.add(new Art("boss")
        .edged(kBoss, poly(-48, 4, -36, -28, -8, -36, 30, -32, 48, -12, 48, 20,
                         30, 36, -10, 36, -36, 28))
        .add(kMouth, poly(-46, 12, -22, 2, -16, 14, -22, 24))
        .add(kEye, oval(-18, -14, 18, 14))
        .add(kPupil, oval(-22, -14, 7, 7)));
    l.add(new Art("boss spit").edged(kSpit, oval(0, 0, 14, 14)));
    return l;
  }

  static List<Art> symbols() {
    List<Art> l = new ArrayList<>();
    // A logical font, so the glyph shapes depend on the fonts the running JDK maps SansSerif to.
    Font font = new Font("SansSerif", Font.BOLD, 18);
    FontRenderContext frc = new FontRenderContext(null, true, true);
    // cap height from "H", so every glyph shares the baseline
    Rectangle2D cap = font.createGlyphVector(frc, "H").getOutline().getBounds2D();
    String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ!";
    for (char ch : chars.toCharArray()) {
      Shape outline = font.createGlyphVector(frc, String.valueOf(ch)).getOutline();
      Rectangle2D b = outline.getBounds2D();
      // fit into 11x13 (13x15 with the edge, in a 14x16 cell), centred on the origin
      double sy = 13.0 / cap.getHeight();
      // sy is the same for every glyph and scales the cap height to 13; sx follows it unless the
      // glyph would be wider than 11. For example, a glyph 14 units wide with a 13-unit cap height
      // gets sy 1 and sx 11/14, about 0.79.
      double sx = Math.min(sy, 11.0 / b.getWidth());
      AffineTransform at = AffineTransform.getScaleInstance(sx, sy);
      // The translation acts on points before the scale: it centres each glyph on its own
      // horizontal middle but on the middle of H vertically, which puts every baseline about 6.5
      // pixels below the origin.
      at.translate(-b.getCenterX(), -cap.getCenterY());
      l.add(new Art(String.valueOf(ch)).edged(kGlyph, at.createTransformedShape(outline)));
    }
    l.add(new Art("right arrow").edged(kGlyph, poly(8, 0, 1, -6, 1, -2, -8, -2, -8, 2, 1, 2, 1, 6)));
    return l;
  }

  public static void main(String[] args) throws IOException {
    // If writing the images fails, the exception ends main before the symbols are written.
    write("images.clg", images());
    write("symbols.clg", symbols());
  }
}
