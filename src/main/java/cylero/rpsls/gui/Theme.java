/*
 * Holds the shared colours and drawing helpers used by the RPSLS widgets. Drawing code calls hq on
 * a Graphics2D copy before painting, and alpha derives translucent variants of the palette
 * colours.
 */
package cylero.rpsls.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Palette and drawing helpers shared by the RPSLS widgets.
 */
final class Theme {

    private Theme() {
    }

    // Palette
    static final Color BG = new Color(0x17143D);
    static final Color BG_2 = new Color(0x221E52);
    static final Color BG_3 = new Color(0x2E2968);
    static final Color TEAL = new Color(0x5EC8B8);
    static final Color TEAL_DARK = new Color(0x2F8F86);
    static final Color BLUE = new Color(0x2D9CDB);
    static final Color TEXT = new Color(0xF2F0FA);
    static final Color MUTED = new Color(0xA6A1C9);
    static final Color WIN = new Color(0x5EE09A);
    static final Color LOSE = new Color(0xFF6B6B);
    static final Color DRAW = new Color(0xF2C14E);

    /** Sans-serif font with the given style, size rounded to whole points. */
    static Font font(int style, float size) {
        // Font takes an integer point size, so fractional sizes are rounded; for example, 13.5f
        // becomes 14.
        return new Font("SansSerif", style, Math.round(size));
    }

    /** High-quality antialias hints for all theme drawing. */
    static void hq(Graphics2D g) {
        // These hints are set on the object passed in, so callers pass a copy from create() to
        // keep them from leaking into other drawing.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    }

    /** Color with alpha (0..1). */
    static Color alpha(Color c, float a) {
        // The fraction is scaled to 0..255 and clamped. For example, 0.5 gives round(127.5) = 128,
        // 1.3 gives 255 and negative values give 0.
        return new Color(c.getRed(), c.getGreen(), c.getBlue(),
                Math.max(0, Math.min(255, Math.round(a * 255))));
    }
}
