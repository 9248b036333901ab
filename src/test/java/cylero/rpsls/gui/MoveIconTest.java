/*
 * Checks that MoveIcon.paint still draws the rock when its PNG cannot be decoded.
 */
package cylero.rpsls.gui;

import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import cylero.rpsls.game.Move;

class MoveIconTest {

    /** img/pedra.png among the test resources holds text, not an image. */
    @Test
    void aPngThatCannotBeDecodedFallsBackToTheVectorGlyph() {
        BufferedImage box = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = box.createGraphics();
        MoveIcon.paint(g, Move.PEDRA, 50, 50, 100, Color.WHITE, Color.BLACK);
        g.dispose();
        // A new TYPE_INT_ARGB image is fully transparent, all zero, so any non-zero pixel at (50,
        // 70), below the centre, shows that the fallback glyph drew there.
        assertNotEquals(0, box.getRGB(50, 70), "the rock's body is painted");
    }
}
