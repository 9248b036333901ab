/*
 * Custom-painted Swing widgets for the rock-paper-scissors-lizard-Spock screens: buttons, move
 * rings, a countdown text, a timer bar and a pentagon diagram. Each component switches off Swing's
 * default painting and draws itself in paintComponent on a copied Graphics2D using Theme colours
 * and Theme.hq. The setters store state and call repaint. CountdownView and TimerBar drive their
 * own repaints with Swing timers, which stop once the animation or countdown has run out.
 * MoveButton, MoveBadge and Pentagon all place MoveIcon.paint inside a filled ring.
 */
package cylero.rpsls.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import cylero.rpsls.game.Move;

/**
 * UI-Bausteine ohne eigene Spiellogik: Buttons, Ringe, Pentagon & Co.
 */
final class Widgets {

    /**
     * The constructor is private, so the class serves only as a holder for the nested widgets and
     * the static label factory.
     */
    private Widgets() {}

    /** Pillen-Button; Primary wird gefüllt gezeichnet, sonst mit Rahmen. */
    static final class PillButton extends JButton {
        private final boolean primary;
        /**
         * The mouse listener sets this flag and paintComponent reads it to choose the lighter
         * fill.
         */
        private boolean hover;

        PillButton(String text, String name, boolean primary) {
            super(text);
            this.primary = primary;
            setName(name);
            setFont(Theme.font(Font.BOLD, 15f));
            setForeground(primary ? Theme.BG : Theme.TEXT);
            setContentAreaFilled(false);
            setBorderPainted(false);
            setFocusPainted(false);
            setOpaque(false);
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            // The width is the text width plus 24 px of padding on each side, but never less than
            // 120; a 100 px text gives 148. The height is fixed at 42.
            setPreferredSize(new Dimension(
                    Math.max(120, getFontMetrics(getFont()).stringWidth(text) + 48), 42));
            addMouseListener(new MouseAdapter() {
                @Override public void mouseEntered(MouseEvent e) { hover = true; repaint(); }
                @Override public void mouseExited(MouseEvent e) { hover = false; repaint(); }
            });
        }

        @Override
        protected void paintComponent(Graphics g0) {
            // Drawing happens on a copy so that rendering hints, stroke and font changes do not
            // leak into the caller's Graphics; the copy is disposed at the end.
            Graphics2D g = (Graphics2D) g0.create();
            Theme.hq(g);
            int w = getWidth(), h = getHeight();
            // The 1.5 px inset keeps the 1.6 px outline inside the bounds. An arc equal to the
            // height gives fully round ends.
            RoundRectangle2D r = new RoundRectangle2D.Double(1.5, 1.5, w - 3, h - 3, h - 3, h - 3);
            // A disabled button is drawn at 35% opacity, and hover is ignored while disabled.
            float a = isEnabled() ? 1f : 0.35f;
            if (primary) {
                g.setColor(Theme.alpha(hover && isEnabled() ? Theme.TEXT : Theme.TEAL, a));
                g.fill(r);
            } else {
                g.setColor(Theme.alpha(hover && isEnabled() ? Theme.BG_3 : Theme.BG_2, a));
                g.fill(r);
                g.setColor(Theme.alpha(Theme.MUTED, a));
                g.setStroke(new BasicStroke(1.6f));
                g.draw(r);
            }
            g.setFont(getFont());
            g.setColor(Theme.alpha(primary ? Theme.BG : Theme.TEXT, a));
            FontMetrics fm = g.getFontMetrics();
            // The baseline (h + ascent - descent) / 2 centres the glyphs vertically; with h=42,
            // ascent 14 and descent 4 it lands at 26.
            g.drawString(getText(), (w - fm.stringWidth(getText())) / 2,
                    (h + fm.getAscent() - fm.getDescent()) / 2);
            g.dispose();
        }
    }

    /** Spielzug-Button: großer Ring mit Icon, Name darunter. */
    static final class MoveButton extends JButton {
        /**
         * Package-visible so that listeners can tell which move a clicked button stands for.
         */
        final Move move;
        private boolean hover;
        private boolean chosen;
        private boolean dimmed;

        MoveButton(Move move) {
            this.move = move;
            setName("move-" + move.name());
            setText(move.label());
            setToolTipText(move.label());
            setContentAreaFilled(false);
            setBorderPainted(false);
            setFocusPainted(false);
            setOpaque(false);
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            setPreferredSize(new Dimension(108, 136));
            addMouseListener(new MouseAdapter() {
                @Override public void mouseEntered(MouseEvent e) { hover = true; repaint(); }
                @Override public void mouseExited(MouseEvent e) { hover = false; repaint(); }
            });
        }

        void setChosen(boolean chosen) { this.chosen = chosen; repaint(); }
        void setDimmed(boolean dimmed) { this.dimmed = dimmed; repaint(); }

        @Override
        protected void paintComponent(Graphics g0) {
            Graphics2D g = (Graphics2D) g0.create();
            Theme.hq(g);
            int w = getWidth();
            // The ring leaves 6 px on each side and is capped at 96; the preferred width of 108
            // gives exactly 96.
            double d = Math.min(w - 12, 96);
            double x = (w - d) / 2.0, y = 6;
            boolean active = isEnabled() && hover;
            // Dimmed wins over everything at 0.28. A disabled button that is not chosen fades to
            // 0.55, while a chosen button stays fully opaque even when disabled.
            float a = dimmed ? 0.28f : (!isEnabled() && !chosen ? 0.55f : 1f);
            // Hovering lifts the ring and icon by 3 px; the name below does not move.
            double lift = active ? -3 : 0;

            g.setColor(Theme.alpha(chosen ? Theme.TEAL_DARK : Theme.BG_3, a));
            g.fill(new Ellipse2D.Double(x, y + lift, d, d));
            g.setStroke(new BasicStroke(chosen || active ? 5f : 3f));
            g.setColor(Theme.alpha(chosen || active ? Theme.TEAL : Theme.alpha(Theme.TEAL, 0.55f), a));
            g.draw(new Ellipse2D.Double(x + 1.5, y + 1.5 + lift, d - 3, d - 3));
            // The icon gets 62% of the ring diameter, and the ring's own fill colour is passed as
            // its background.
            MoveIcon.paint(g, move, w / 2.0, y + d / 2.0 + lift, d * 0.62,
                    Theme.alpha(Theme.TEXT, a), chosen ? Theme.TEAL_DARK : Theme.BG_3);

            g.setFont(Theme.font(Font.BOLD, 14f));
            g.setColor(Theme.alpha(chosen ? Theme.TEAL : Theme.TEXT, a));
            FontMetrics fm = g.getFontMetrics();
            g.drawString(move.label(), (w - fm.stringWidth(move.label())) / 2, (int) (y + d + 22));
            g.dispose();
        }
    }

    /** Großer Ring mit Icon, Zugname und Beschriftung. */
    static final class MoveBadge extends JComponent {
        /**
         * Stays null until set is called, and paintComponent draws nothing while it is null.
         */
        private Move move;
        private String caption = "";
        private Color ring = Theme.TEAL;
        private boolean dim;

        MoveBadge() { setPreferredSize(new Dimension(170, 200)); }

        void set(Move move, String caption, Color ring, boolean dim) {
            this.move = move;
            this.caption = caption;
            this.ring = ring;
            this.dim = dim;
            repaint();
        }

        @Override
        protected void paintComponent(Graphics g0) {
            if (move == null) return;
            Graphics2D g = (Graphics2D) g0.create();
            Theme.hq(g);
            int w = getWidth();
            // The cap is 140 with 8 px margins; the preferred width of 170 yields 140.
            double d = Math.min(w - 16, 140);
            double x = (w - d) / 2.0, y = 6;
            float a = dim ? 0.45f : 1f;

            if (!dim) {
                // The glow is three translucent halos drawn only when the badge is not dim. i=3
                // gives a 6 px spread at alpha 0.21, and i=1 gives 18 px at 0.07, so the layers
                // overlap and get stronger toward the ring.
                for (int i = 3; i >= 1; i--) {
                    g.setColor(Theme.alpha(ring, 0.07f * i));
                    double e = 6 * (4 - i);
                    g.fill(new Ellipse2D.Double(x - e, y - e, d + 2 * e, d + 2 * e));
                }
            }
            g.setColor(Theme.alpha(Theme.BG_3, a));
            g.fill(new Ellipse2D.Double(x, y, d, d));
            g.setStroke(new BasicStroke(6f));
            g.setColor(Theme.alpha(ring, a));
            // Insetting by half the 6 px stroke keeps the ring inside the filled circle.
            g.draw(new Ellipse2D.Double(x + 3, y + 3, d - 6, d - 6));
            MoveIcon.paint(g, move, w / 2.0, y + d / 2.0, d * 0.60,
                    Theme.alpha(Theme.TEXT, a), Theme.BG_3);

            g.setFont(Theme.font(Font.BOLD, 16f));
            g.setColor(Theme.alpha(Theme.TEXT, a));
            FontMetrics fm = g.getFontMetrics();
            String top = move.label();
            g.drawString(top, (w - fm.stringWidth(top)) / 2, (int) (y + d + 24));
            g.setFont(Theme.font(Font.PLAIN, 13f));
            g.setColor(Theme.alpha(Theme.MUTED, a));
            fm = g.getFontMetrics();
            g.drawString(caption, (w - fm.stringWidth(caption)) / 2, (int) (y + d + 44));
            g.dispose();
        }
    }

    /** Countdown-Text mit Pop-Animation; Text mit "!" am Ende wird hervorgehoben. */
    static final class CountdownView extends JComponent {
        private String text = "";
        private long shownAt;
        /**
         * Fires about every 16 ms purely to repaint while the pop animation runs.
         */
        private final javax.swing.Timer anim = new javax.swing.Timer(16, e -> repaint());

        CountdownView() { setPreferredSize(new Dimension(300, 96)); }

        /**
         * Resetting shownAt restarts the pop for every new text. The timer is only started if it
         * is not already running.
         */
        void show(String text) {
            this.text = text;
            shownAt = System.currentTimeMillis();
            if (!anim.isRunning()) anim.start();
            repaint();
        }

        String text() { return text; }

        void stop() { anim.stop(); }

        @Override
        protected void paintComponent(Graphics g0) {
            Graphics2D g = (Graphics2D) g0.create();
            Theme.hq(g);
            long t = System.currentTimeMillis() - shownAt;
            // p goes from 0 to 1 over 260 ms. The scale eases out cubically from 1.5 to 1.0; at
            // p=0.5 it is 1.5 - 0.5*0.875 = 1.0625.
            double p = Math.min(1.0, t / 260.0);
            double scale = 1.5 - 0.5 * (1 - Math.pow(1 - p, 3)); // ease-out: groß -> normal
            // Once the pop has finished, the component stops its own timer, so later paints come
            // only from Swing.
            if (p >= 1 && anim.isRunning()) anim.stop();

            boolean go = text.endsWith("!");
            g.setFont(Theme.font(Font.BOLD, go ? 62f : 72f));
            FontMetrics fm = g.getFontMetrics();
            // Translating to the centre before scaling makes the text grow and shrink around the
            // middle instead of the top-left corner.
            g.translate(getWidth() / 2.0, getHeight() / 2.0);
            g.scale(scale, scale);
            // Opacity starts at 0.3 and reaches full at p=0.7, which is after 182 ms.
            g.setColor(Theme.alpha(go ? Theme.TEAL : Theme.TEXT, (float) Math.min(1, 0.3 + p)));
            g.drawString(text, -fm.stringWidth(text) / 2f, (fm.getAscent() - fm.getDescent()) / 2f);
            g.dispose();
        }
    }

    /** Schlanker Countdown-Balken. */
    static final class TimerBar extends JComponent {
        private long start, duration;
        private boolean running;
        /**
         * Repaints every 50 ms while the bar counts down.
         */
        private final javax.swing.Timer tick = new javax.swing.Timer(50, e -> repaint());

        TimerBar() { setPreferredSize(new Dimension(420, 10)); }

        void start(long durationMs) {
            start = System.currentTimeMillis();
            duration = durationMs;
            running = true;
            tick.start();
        }

        void stop() { running = false; tick.stop(); repaint(); }

        @Override
        protected void paintComponent(Graphics g0) {
            Graphics2D g = (Graphics2D) g0.create();
            Theme.hq(g);
            int w = getWidth(), h = getHeight();
            g.setColor(Theme.BG_2);
            g.fill(new RoundRectangle2D.Double(0, 0, w, h, h, h));
            if (running) {
                // The fraction of time left is clamped at 0; with a duration of 3000 and 1500 ms
                // elapsed it is 0.5.
                double left = Math.max(0, 1.0 - (System.currentTimeMillis() - start) / (double) duration);
                // The tick stops when the time runs out, but running stays true, so an empty bar
                // is drawn until stop() is called.
                if (left <= 0) tick.stop();
                // Below 30% remaining, the bar switches to the LOSE colour.
                g.setColor(left < 0.3 ? Theme.LOSE : Theme.TEAL);
                g.fill(new RoundRectangle2D.Double(0, 0, w * left, h, h, h));
            }
            g.dispose();
        }
    }

    /** Zentriertes Label mit Schrift und Farbe. */
    static JLabel label(String text, int style, float size, Color color) {
        JLabel l = new JLabel(text, SwingConstants.CENTER);
        l.setFont(Theme.font(style, size));
        l.setForeground(color);
        // The centre X alignment matters to layouts such as BoxLayout; the text itself is centred
        // by the constructor argument.
        l.setAlignmentX(Component.CENTER_ALIGNMENT);
        return l;
    }

    /** Pentagon mit den 5 Zügen und den Pentagramm-Linien. */
    static final class Pentagon extends JComponent {
        Pentagon() { setPreferredSize(new Dimension(220, 170)); }

        @Override
        protected void paintComponent(Graphics g0) {
            Graphics2D g = (Graphics2D) g0.create();
            Theme.hq(g);
            double cx = getWidth() / 2.0, cy = getHeight() / 2.0 + 6;
            // The centre is shifted 6 px down, and the radius is 38% of the smaller side.
            double r = Math.min(getWidth(), getHeight()) * 0.38;
            // Vertex i shows Move.values()[i], so the enum order decides the placement; the loops
            // are fixed at five vertices.
            Move[] order = Move.values();
            double[][] pts = new double[5][2];
            for (int i = 0; i < 5; i++) {
                // Starts at -90° (top) and steps 72°; with screen y pointing down, this goes
                // clockwise.
                double ang = Math.toRadians(-90 + 72 * i);
                pts[i][0] = cx + r * Math.cos(ang);
                pts[i][1] = cy + r * Math.sin(ang);
            }
            g.setColor(Theme.alpha(Theme.TEAL, 0.35f));
            g.setStroke(new BasicStroke(2f));
            // k=1 joins neighbours to form the outline, and k=2 joins every second vertex to form
            // the star. Each of the 10 vertex pairs is drawn exactly once.
            for (int i = 0; i < 5; i++)
                for (int k = 1; k <= 2; k++) {
                    int j = (i + k) % 5;
                    g.drawLine((int) pts[i][0], (int) pts[i][1], (int) pts[j][0], (int) pts[j][1]);
                }
            // The vertex circles are drawn after the lines so that they cover the line ends.
            double d = 46;
            for (int i = 0; i < 5; i++) {
                g.setColor(Theme.BG_3);
                g.fill(new Ellipse2D.Double(pts[i][0] - d / 2, pts[i][1] - d / 2, d, d));
                g.setColor(Theme.TEAL);
                g.setStroke(new BasicStroke(2.5f));
                g.draw(new Ellipse2D.Double(pts[i][0] - d / 2, pts[i][1] - d / 2, d, d));
                MoveIcon.paint(g, order[i], pts[i][0], pts[i][1], d * 0.62, Theme.TEXT, Theme.BG_3);
            }
            g.dispose();
        }
    }
}
