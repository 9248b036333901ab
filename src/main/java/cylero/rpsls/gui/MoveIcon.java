/*
 * Draws one game move's icon into a square box centred on a point. The artwork comes from a bitmap
 * loaded once at class initialisation when one exists, and otherwise from vector shapes laid out
 * in a 100×100 design space. paint decides between the two by looking the move up in IMAGES. The
 * bitmap path reuses scaled copies held in SCALED, and the vector path maps the design space onto
 * the requested box before dispatching to a per-move painter. Both paths draw on a copy of the
 * caller's Graphics2D and dispose it, so the caller's transform, stroke, colour and composite are
 * left unchanged.
 */
package cylero.rpsls.gui;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import cylero.rpsls.game.Move;

/**
 * Paints each move icon: a bundled png under {@code img/} when present,
 * otherwise Java2D vector shapes (rock / paper / scissors / lizard / Spock).
 */
final class MoveIcon {

    private MoveIcon() {
    }

    /** Pre-baked move artwork; moves without a png fall back to vectors. */
    private static final Map<Move, BufferedImage> IMAGES = new EnumMap<>(Move.class);

    /** Scaled-to-size cache for raster icons (avoids rescaling every repaint). */
    private static final Map<String, Image> SCALED = new HashMap<>();

    static {
        // The resource name has no leading slash, so it resolves next to this class's package, for
        // example img/pedra.png for PEDRA. A missing resource gives a null stream and the move is
        // skipped, and so does one that no image reader can decode, for which read gives null. A
        // read that throws is swallowed, so that move also uses its vector glyph.
        for (Move m : Move.values()) {
            String file = "img/" + m.name().toLowerCase() + ".png";
            try (InputStream in = MoveIcon.class.getResourceAsStream(file)) {
                BufferedImage image = in == null ? null : ImageIO.read(in);
                if (image != null) {
                    IMAGES.put(m, image);
                }
            } catch (Exception ignored) {
                /* bad asset degrades to the Java2D vector glyph */
            }
        }
    }

    /**
     * The cache key joins the move and the pixel size, for example "PEDRA@56", so each size is
     * scaled once and then reused. Entries are never removed. The caller must ensure that IMAGES
     * holds the move, which the bitmap branch of paint guarantees.
     */
    private static Image scaled(Move m, int px) {
        return SCALED.computeIfAbsent(m + "@" + px,
                k -> IMAGES.get(m).getScaledInstance(px, px, Image.SCALE_SMOOTH));
    }

    /** Paints the icon for {@code move} centered at (cx, cy) with box {@code size}. */
    static void paint(Graphics2D base, Move move, double cx, double cy, double size, Color ink, Color detail) {
        // Moves with a bitmap take this branch and return early. Every other move falls through to
        // the vector drawing below.
        if (IMAGES.containsKey(move)) {
            Graphics2D g = (Graphics2D) base.create();
            Theme.hq(g);
            // ~12% larger than the vector box.
            int px = (int) Math.round(size * 1.12);
            // The artwork takes its opacity from the ink color's alpha.
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, ink.getAlpha() / 255f));
            // The image is positioned by its top-left corner. For size 50, px = round(56.0) = 56,
            // so with cx = 100 the left edge is round(100 − 28) = 72.
            g.drawImage(scaled(move, px), (int) Math.round(cx - px / 2.0), (int) Math.round(cy - px / 2.0), null);
            g.dispose();
            return;
        }
        Graphics2D g = (Graphics2D) base.create();
        Theme.hq(g);
        // The translate comes before the scale, so the offset stays in device units. Design point
        // (50,50) then lands on (cx,cy). For size 40 the scale is 0.4, and design point (0,0) maps
        // to (cx − 20, cy − 20).
        g.translate(cx - size / 2.0, cy - size / 2.0);
        g.scale(size / 100.0, size / 100.0);
        // The lizard painter takes no detail colour, so its glyph is drawn in ink only.
        switch (move) {
            case PEDRA -> rock(g, ink, detail);
            case PAPEL -> paper(g, ink, detail);
            case TESOURA -> scissors(g, ink, detail);
            case LAGARTO -> lizard(g, ink);
            case SPOCK -> salute(g, ink, detail);
        }
        g.dispose();
    }

    /**
     * The stroke widths are given in design units, so they scale with the icon. Round caps and
     * joins hide the seams where segments meet.
     */
    private static Stroke round(float w) {
        return new BasicStroke(w, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    }

    /** Rock icon: chunky rounded boulder with a crack. */
    private static void rock(Graphics2D g, Color ink, Color detail) {
        // The outline is five cubic curves that start and end at (16,66), and it is filled with
        // ink.
        Path2D p = new Path2D.Double();
        p.moveTo(16, 66);
        p.curveTo(12, 50, 22, 34, 36, 28);
        p.curveTo(46, 18, 64, 18, 74, 30);
        p.curveTo(88, 38, 92, 56, 86, 68);
        p.curveTo(82, 80, 66, 84, 50, 83);
        p.curveTo(34, 84, 20, 80, 16, 66);
        p.closePath();
        g.setColor(ink);
        g.fill(p);
        g.setColor(detail);
        g.setStroke(round(3.2f));
        Path2D c = new Path2D.Double();
        c.moveTo(58, 21);
        c.lineTo(54, 36);
        c.lineTo(62, 46);
        c.lineTo(58, 58);
        // The second moveTo returns to the crack's bend at (54,36) and starts a branch there
        // without drawing a connecting segment.
        c.moveTo(54, 36);
        c.lineTo(44, 42);
        g.draw(c);
    }

    /** Paper icon: slightly rotated sheet with a folded corner + lines. */
    private static void paper(Graphics2D g, Color ink, Color detail) {
        // rotate changes g's transform, so the old transform is saved here and restored at the
        // end. Otherwise later drawing on g would stay tilted.
        AffineTransform old = g.getTransform();
        // The sheet is rotated 8° counter-clockwise about the centre of the design box.
        g.rotate(Math.toRadians(-8), 50, 50);
        Path2D p = new Path2D.Double();
        p.moveTo(26, 14);
        p.lineTo(62, 14);
        p.lineTo(78, 30);
        p.lineTo(78, 86);
        p.lineTo(26, 86);
        p.closePath();
        g.setColor(ink);
        g.fill(p);
        // folded corner
        g.setColor(detail);
        // The sheet's outline cuts off its top-right corner, and this triangle fills that cut-out
        // in the detail colour.
        Path2D fold = new Path2D.Double();
        fold.moveTo(62, 14);
        fold.lineTo(62, 30);
        fold.lineTo(78, 30);
        fold.closePath();
        g.fill(fold);
        // text lines
        g.setStroke(round(3.5f));
        // Lines are drawn at y = 44, 54, 64 and 74. The last one ends at x = 56 instead of 69,
        // which makes it shorter.
        for (int y = 44; y <= 74; y += 10) {
            g.draw(new Line2D.Double(35, y, y == 74 ? 56 : 69, y));
        }
        g.setTransform(old);
    }

    /** Scissors icon: two crossed blades, two round handles. */
    private static void scissors(Graphics2D g, Color ink, Color detail) {
        g.setColor(ink);
        Path2D b1 = new Path2D.Double();
        b1.moveTo(40, 60);
        b1.lineTo(84, 14);
        b1.lineTo(88, 20);
        b1.lineTo(48, 66);
        b1.closePath();
        Path2D b2 = new Path2D.Double();
        b2.moveTo(40, 40);
        b2.lineTo(88, 80);
        b2.lineTo(84, 86);
        b2.lineTo(34, 48);
        b2.closePath();
        g.fill(b1);
        g.fill(b2);
        // handles (rings) + pivot dot
        g.setStroke(round(7f));
        g.draw(new Ellipse2D.Double(10, 52, 26, 26));
        g.draw(new Ellipse2D.Double(10, 22, 26, 26));
        g.draw(new Line2D.Double(32, 70, 44, 58));
        g.draw(new Line2D.Double(32, 30, 40, 40));
        // The pivot dot is centred at (45,50) with radius 4. It is filled last so that it sits on
        // top of the crossing blades.
        g.setColor(detail);
        g.fill(new Ellipse2D.Double(41, 46, 8, 8));
    }

    /** Lizard: round head, curved body, tapering tail and legs. */
    private static void lizard(Graphics2D g, Color ink) {
        g.setColor(ink);
        // head
        g.fill(new Ellipse2D.Double(55, 6, 20, 25));
        // curved body from nape to the start of the tail
        g.setStroke(round(17));
        Path2D body = new Path2D.Double();
        body.moveTo(64, 26);
        body.curveTo(62, 40, 54, 52, 50, 62);
        g.draw(body);
        float[] widths = {13f, 9.5f, 6.5f, 4f};
        double[][] segments = {
                {50, 62, 46, 72}, {46, 72, 38, 80}, {38, 80, 28, 84}, {28, 84, 18, 82}
        };
        // Each tail segment starts where the previous one ended, from (50,62) to (18,82). The
        // widths fall from 13 to 4, which makes the tail taper.
        for (int i = 0; i < segments.length; i++) {
            g.setStroke(round(widths[i]));
            g.draw(new Line2D.Double(segments[i][0], segments[i][1], segments[i][2], segments[i][3]));
        }
        // legs: front pair and rear pair
        g.setStroke(round(6.5f));
        // The four moveTo calls start the two front legs near the head and the two rear legs near
        // the tail base. Each leg is two segments.
        Path2D legs = new Path2D.Double();
        legs.moveTo(62, 34);
        legs.lineTo(76, 32);
        legs.lineTo(82, 24);
        legs.moveTo(60, 36);
        legs.lineTo(46, 30);
        legs.lineTo(42, 20);
        legs.moveTo(53, 56);
        legs.lineTo(66, 62);
        legs.lineTo(70, 72);
        legs.moveTo(51, 58);
        legs.lineTo(38, 54);
        legs.lineTo(30, 60);
        g.draw(legs);
    }

    /** Spock (vulcan salute): palm + fingers + thumb. */
    private static void salute(Graphics2D g, Color ink, Color detail) {
        g.setColor(ink);
        g.fill(new RoundRectangle2D.Double(30, 46, 42, 44, 18, 18));
        // The four fingers are stroked lines. Their bases at x = 35 and 44, then 60 and 68, split
        // them into two pairs with a gap in between.
        g.setStroke(round(10.5f));
        g.draw(new Line2D.Double(35, 54, 27, 17));
        g.draw(new Line2D.Double(44, 52, 37, 11));
        g.draw(new Line2D.Double(60, 52, 69, 12));
        g.draw(new Line2D.Double(68, 56, 79, 21));
        g.setStroke(round(11f));
        // The thumb is a slightly thicker line reaching right from the palm. The thin detail line
        // below marks a crease across the palm.
        g.draw(new Line2D.Double(68, 76, 88, 60));
        g.setColor(detail);
        g.setStroke(round(2.5f));
        g.draw(new Line2D.Double(38, 74, 56, 80));
    }
}
