/*
 * Drives the Swing window for one match: a single CardLayout swaps between invite, wait, play,
 * result and end panels, all built once in the constructor. GameListener callbacks pick the card
 * and fill its labels, while user clicks go out through match.act with a lambda that calls the
 * session (accept, decline, choose, rematch, quit). The header score line is refreshed on invite,
 * round start and round result. The finished flag, set only by onFinished, decides whether closing
 * the window still sends a quit. The countdown timer, CountdownView and TimerBar are stopped on
 * close, on finish and before a new round, so none keeps firing.
 */
package cylero.rpsls.gui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import cylero.rpsls.game.GameListener;
import cylero.rpsls.game.GameSession;
import cylero.rpsls.game.Move;
import cylero.rpsls.game.Outcome;
import cylero.rpsls.game.RoundResult;
import cylero.rpsls.game.Rules;
import cylero.rpsls.game.Score;
import cylero.rpsls.game.Timeouts;
import cylero.rpsls.net.Match;

/**
 * Janela da partida. Um unico {@link CardLayout} percorre as fases do jogo
 * (convite, aguardando, jogando, resultado) e a tela final.
 */
public class MatchWindow extends JFrame implements GameListener {

    /**
     * Card keys: each must match the key used in body.add in the constructor and in every
     * cards.show call, or that phase never appears.
     */
    private static final String INVITE = "invite";
    private static final String WAIT = "wait";
    private static final String PLAY = "play";
    private static final String RESULT = "result";
    private static final String END = "end";

    private final Match match;
    private final String myName;
    /**
     * Not final: it starts as the constructor's label and is overwritten by onInvited, and by
     * onRoundStarted whenever the session reports a non-null peer name.
     */
    private String peerName;

    private final CardLayout cards = new CardLayout();
    private final JPanel body = new JPanel(cards);
    private final JLabel scoreLabel = Widgets.label(" ", Font.BOLD, 15f, Theme.TEXT);
    private final JLabel roundLabel = Widgets.label(" ", Font.PLAIN, 12f, Theme.MUTED);

    // fase: convite
    private final JLabel inviteTitle = Widgets.label(" ", Font.BOLD, 24f, Theme.TEXT);

    // fase: aguardando
    private final JLabel waitText = Widgets.label(" ", Font.PLAIN, 17f, Theme.TEXT);

    // fase: tela final
    private final JLabel endText = Widgets.label(" ", Font.PLAIN, 16f, Theme.TEXT);

    // fase: jogando
    private final Widgets.CountdownView countdown = new Widgets.CountdownView();
    private final Widgets.TimerBar timerBar = new Widgets.TimerBar();
    private final JLabel playStatus = Widgets.label(" ", Font.PLAIN, 15f, Theme.MUTED);
    /**
     * Indexed by Move.ordinal() and filled in buildPlay; onPeerCommitted reads moveButtons[0] as a
     * probe for whether the buttons are currently live.
     */
    private final Widgets.MoveButton[] moveButtons = new Widgets.MoveButton[Move.values().length];
    /**
     * Recreated by every onRoundStarted and null until the first round, which is why each use
     * checks for null first.
     */
    private javax.swing.Timer countdownTimer;

    // fase: resultado
    private final Widgets.MoveBadge myBadge = new Widgets.MoveBadge();
    private final Widgets.MoveBadge peerBadge = new Widgets.MoveBadge();
    private final JLabel resultRule = Widgets.label(" ", Font.BOLD, 20f, Theme.TEXT);
    private final JLabel resultWinner = Widgets.label(" ", Font.BOLD, 30f, Theme.TEAL);
    private final JLabel rematchStatus = Widgets.label(" ", Font.PLAIN, 14f, Theme.MUTED);
    /**
     * Kept as fields because onRoundResult re-enables them and onPeerRematch reads whether yep is
     * still enabled.
     */
    private final Widgets.PillButton yep = new Widgets.PillButton("Yep", "rematch-yes", true);
    private final Widgets.PillButton nope = new Widgets.PillButton("Nope", "rematch-no", false);

    /**
     * Once true, the windowClosed handler no longer asks the session to quit.
     */
    private boolean finished;

    public MatchWindow(Match match, String myName, String peerLabel) {
        super("RPSLS - " + myName);
        this.match = match;
        this.myName = myName;
        this.peerName = peerLabel;

        body.setOpaque(false);
        body.add(buildInvite(), INVITE);
        body.add(buildWait(), WAIT);
        body.add(buildPlay(), PLAY);
        body.add(buildResult(), RESULT);
        body.add(buildEnd(), END);

        JPanel root = new JPanel(new BorderLayout());
        root.setBackground(Theme.BG);
        root.add(buildHeader(), BorderLayout.NORTH);
        root.add(body, BorderLayout.CENTER);
        setContentPane(root);

        // With DISPOSE_ON_CLOSE, windowClosed fires both for the title-bar close and for the
        // dispose() called by the end screen's close button.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                countdown.stop();
                timerBar.stop();
                if (countdownTimer != null) countdownTimer.stop();
                // Closing mid-match quits through the session; after onFinished this is skipped,
                // so a match that already ended is not quit a second time.
                if (!finished) match.act(s -> s.quit("fechou a janela"));
            }
        });
        setMinimumSize(new Dimension(620, 500));
        setSize(680, 520);
        setLocationByPlatform(true);
    }

    // ---- construcao das fases -------------------------------------------

    private JComponent buildHeader() {
        JPanel h = new JPanel(new BorderLayout());
        h.setBackground(Theme.BG_2);
        h.setBorder(BorderFactory.createEmptyBorder(10, 16, 10, 16));
        JLabel brand = new JLabel("PEDRA · PAPEL · TESOURA · LAGARTO · SPOCK");
        brand.setFont(Theme.font(Font.BOLD, 11f));
        brand.setForeground(Theme.TEAL);
        JPanel center = new JPanel();
        center.setOpaque(false);
        center.setLayout(new BoxLayout(center, BoxLayout.Y_AXIS));
        center.add(scoreLabel);
        center.add(roundLabel);
        JButton rules = new JButton("Regras");
        rules.setName("rules");
        rules.setFont(Theme.font(Font.BOLD, 12f));
        rules.setForeground(Theme.MUTED);
        rules.setContentAreaFilled(false);
        rules.setBorderPainted(false);
        rules.setFocusPainted(false);
        rules.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        rules.addActionListener(e -> showRules());
        h.add(brand, BorderLayout.WEST);
        h.add(center, BorderLayout.CENTER);
        h.add(rules, BorderLayout.EAST);
        return h;
    }

    private JPanel buildInvite() {
        Widgets.PillButton bora = new Widgets.PillButton("Bora!", "invite-accept", true);
        Widgets.PillButton nao = new Widgets.PillButton("Agora não", "invite-decline", false);
        // Both buttons are disabled before acting, so one invite can never send both an accept and
        // a decline.
        bora.addActionListener(e -> {
            setEnabledAll(false, bora, nao);
            match.act(s -> s.accept());
        });
        nao.addActionListener(e -> {
            setEnabledAll(false, bora, nao);
            match.act(s -> s.decline("agora não"));
        });
        return column(new Widgets.Pentagon(), inviteTitle,
                Widgets.label("E aí, bora jogar Pedra, Papel, Tesoura, Lagarto, Spock?",
                        Font.PLAIN, 16f, Theme.MUTED),
                gap(6), row(bora, nao));
    }

    private JPanel buildWait() {
        Widgets.PillButton cancel = new Widgets.PillButton("Cancelar", "cancel", false);
        // Cancelling while waiting sends a quit, not a decline.
        cancel.addActionListener(e -> match.act(s -> s.quit("desistiu")));
        return column(new Widgets.Pentagon(), waitText, gap(6), row(cancel));
    }

    private JPanel buildPlay() {
        // One row with a cell per move, five columns for the five moves.
        JPanel buttons = new JPanel(new GridLayout(1, 5, 6, 0));
        buttons.setOpaque(false);
        for (Move m : Move.values()) {
            Widgets.MoveButton b = new Widgets.MoveButton(m);
            // Each lambda captures its own loop variable, so choose receives the move of the
            // button actually clicked.
            b.addActionListener(e -> choose(m));
            moveButtons[m.ordinal()] = b;
            buttons.add(b);
        }
        JPanel bar = new JPanel(new BorderLayout());
        bar.setOpaque(false);
        bar.setBorder(BorderFactory.createEmptyBorder(0, 60, 0, 60));
        bar.add(timerBar);
        // The 10-pixel maximum height stops the column's BoxLayout from stretching the timer bar
        // vertically.
        bar.setMaximumSize(new Dimension(Integer.MAX_VALUE, 10));
        bar.setPreferredSize(new Dimension(520, 10));
        return column(countdown, bar, gap(10), buttons, gap(6), playStatus);
    }

    private JPanel buildResult() {
        JPanel vs = new JPanel(new GridBagLayout());
        vs.setOpaque(false);
        JLabel versus = Widgets.label("VS", Font.BOLD, 22f, Theme.MUTED);
        versus.setBorder(BorderFactory.createEmptyBorder(0, 18, 50, 18));
        vs.add(myBadge);
        vs.add(versus);
        vs.add(peerBadge);

        // Disabling both buttons means only one rematch answer is sent; the waiting text stays
        // until a later callback switches the card.
        yep.addActionListener(e -> {
            setEnabledAll(false, yep, nope);
            rematchStatus.setText("Aguardando " + peerName + "...");
            match.act(s -> s.rematch(true));
        });
        nope.addActionListener(e -> {
            setEnabledAll(false, yep, nope);
            match.act(s -> s.rematch(false));
        });
        return column(vs, resultRule, resultWinner, gap(4),
                Widgets.label("Jogar de novo?", Font.BOLD, 15f, Theme.TEXT),
                row(yep, nope), rematchStatus);
    }

    private JPanel buildEnd() {
        Widgets.PillButton close = new Widgets.PillButton("Fechar", "close", true);
        // By the time this card is visible, onFinished has already set finished, so this dispose
        // closes the window without sending a quit.
        close.addActionListener(e -> dispose());
        return column(Widgets.label("Fim de jogo", Font.BOLD, 28f, Theme.TEXT),
                endText, gap(8), row(close));
    }

    // ---- GameListener: ciclo da partida ---------------------------------

    @Override
    public void onStateChanged(GameSession.State state) {
        // Only INVITING and WAITING_COMMIT affect the view here; rounds, results and the end are
        // driven by their own callbacks.
        switch (state) {
            case INVITING -> showWait("Desafio enviado. Aguardando <b>" + esc(peerName) + "</b> aceitar...");
            // Only the play status text changes; the PLAY card stays where it is.
            case WAITING_COMMIT -> playStatus.setText(html(
                    "Aguardando <b>" + esc(peerName) + "</b> escolher..."));
            default -> { }
        }
    }

    @Override
    public void onInvited(String peer) {
        peerName = peer;
        // The peer name is escaped before it goes into HTML, so characters such as < in a name are
        // shown literally.
        inviteTitle.setText(html("<b>" + esc(peer) + "</b> te desafiou!"));
        // A null score makes updateHeader show just the two names and a blank round line.
        updateHeader(null, 0);
        cards.show(body, INVITE);
        setVisible(true);
        toFront();
    }

    @Override
    public void onRoundStarted(int round) {
        // The session's peer name wins when it is non-null; otherwise the name from the invite or
        // the constructor is kept.
        String peer = match.session().getPeerName();
        if (peer != null) peerName = peer;
        setTitle("RPSLS - " + myName + " x " + peerName);
        updateHeader(match.session().getScore(), round);

        // zera a jogada anterior
        for (Widgets.MoveButton b : moveButtons) {
            b.setChosen(false);
            b.setDimmed(false);
            b.setEnabled(false);
        }
        timerBar.stop();
        playStatus.setForeground(Theme.MUTED);
        playStatus.setText("Prepare-se...");
        cards.show(body, PLAY);

        // contagem 3,2,1,Vai!
        String[] steps = {"3", "2", "1", "Vai!"};
        // A one-element array lets the timer lambda advance the counter. Trace: "3" shows at once,
        // and ticks at 1 s, 2 s and 3 s show "2", "1" and "Vai!"; at index 3 (steps.length - 1)
        // the buttons unlock and a bar of Timeouts.CHOICE_MS starts.
        final int[] i = {0};
        countdown.show(steps[0]);
        // Stops a timer left over from an earlier round so two timers cannot advance the same
        // view.
        if (countdownTimer != null) countdownTimer.stop();
        countdownTimer = new javax.swing.Timer(1000, e -> {
            i[0]++;
            countdown.show(steps[i[0]]);
            if (i[0] == steps.length - 1) {
                ((javax.swing.Timer) e.getSource()).stop();
                for (Widgets.MoveButton b : moveButtons) b.setEnabled(true);
                timerBar.start(Timeouts.CHOICE_MS);
                playStatus.setForeground(Theme.TEXT);
                playStatus.setText("Escolha a sua jogada!");
            }
        });
        countdownTimer.start();
    }

    private void choose(Move m) {
        // Accepts a move only while its button is enabled, which is after the countdown ends and
        // before any move has been marked.
        if (!moveButtons[m.ordinal()].isEnabled()) return;
        // The buttons are locked before the move is sent, so further clicks are rejected by the
        // check above.
        markChosen(m);
        playStatus.setForeground(Theme.MUTED);
        playStatus.setText(html("Você escolheu <b>" + m.label()
                + "</b>. Aguardando " + esc(peerName) + "..."));
        match.act(s -> s.choose(m));
    }

    /**
     * Shared by a manual choice and an automatic one: stops the bar, disables every button,
     * highlights the chosen move and dims the other four.
     */
    private void markChosen(Move m) {
        timerBar.stop();
        for (Widgets.MoveButton b : moveButtons) {
            b.setEnabled(false);
            b.setChosen(b.move == m);
            b.setDimmed(b.move != m);
        }
    }

    @Override
    public void onAutoChosen(Move move) {
        // An automatic move can arrive before the countdown has finished, so the countdown timer
        // is stopped here too.
        if (countdownTimer != null) countdownTimer.stop();
        markChosen(move);
        playStatus.setForeground(Theme.DRAW);
        playStatus.setText(html("Tempo esgotado! Jogada aleatória: <b>" + move.label() + "</b>"));
    }

    @Override
    public void onPeerCommitted() {
        // The notice shows only while this player has not chosen: the buttons are live, or the
        // countdown is still on 3, 2 or 1. After a choice the buttons are disabled and the
        // countdown reads "Vai!", which "3 2 1" does not contain, so the player's own waiting text
        // stays.
        if (moveButtons[0].isEnabled() || "3 2 1".contains(countdown.text())) {
            playStatus.setForeground(Theme.TEAL);
            playStatus.setText(html("<b>" + esc(peerName) + "</b> já escolheu!"));
        }
    }

    @Override
    public void onRoundResult(RoundResult r) {
        timerBar.stop();
        Color mine;
        Color theirs;
        // WIN and LOSE are from this player's side; every other outcome falls to the draw branch
        // and both badges get the draw colour.
        switch (r.outcome()) {
            case WIN -> {
                mine = Theme.WIN;
                theirs = Theme.LOSE;
                resultWinner.setText(myName + " venceu!");
                resultWinner.setForeground(Theme.WIN);
            }
            case LOSE -> {
                mine = Theme.LOSE;
                theirs = Theme.WIN;
                resultWinner.setText(peerName + " venceu!");
                resultWinner.setForeground(Theme.LOSE);
            }
            default -> {
                mine = theirs = Theme.DRAW;
                resultWinner.setText("Empate!");
                resultWinner.setForeground(Theme.DRAW);
            }
        }
        // The last argument is true for the losing side: this player's badge on LOSE, the peer's
        // on WIN, and neither on a draw.
        myBadge.set(r.myMove(), myName + " (você)", mine, r.outcome() == Outcome.LOSE);
        peerBadge.set(r.peerMove(), peerName, theirs, r.outcome() == Outcome.WIN);
        resultRule.setText(r.explanation());
        // The header takes its score and round number from the result itself, not from the
        // session.
        updateHeader(r.score(), r.round());

        // Clears the previous round's rematch text and re-enables the answer buttons that the last
        // answer disabled.
        rematchStatus.setText(" ");
        setEnabledAll(true, yep, nope);
        cards.show(body, RESULT);
    }

    @Override
    public void onPeerRematch(boolean yes) {
        // Shown only if this player has not answered yet, while yep is still enabled; a peer's
        // "no" shows nothing here.
        if (yes && yep.isEnabled()) {
            rematchStatus.setForeground(Theme.TEAL);
            rematchStatus.setText(html("<b>" + esc(peerName) + "</b> quer jogar de novo!"));
        }
    }

    @Override
    public void onFinished(String reason, boolean byPeer) {
        // Set before anything else, so a window close that follows skips the quit.
        finished = true;
        if (countdownTimer != null) countdownTimer.stop();
        countdown.stop();
        timerBar.stop();
        // The reason is escaped first and only then are newlines turned into <br>, so the inserted
        // tags are not escaped themselves.
        endText.setText(html(esc(reason).replace("\n", "<br>")));
        cards.show(body, END);
        setVisible(true);
    }

    /** Mostra a fase de espera com o texto HTML dado. */
    public void showWait(String htmlText) {
        // The text is not escaped here, so any names a caller puts in it must already be escaped,
        // as onStateChanged does with esc.
        waitText.setText(html(htmlText));
        cards.show(body, WAIT);
        setVisible(true);
    }

    // ---- helpers ---------------------------------------------------------

    private void updateHeader(Score s, int round) {
        // A null score means no round has been played yet, so the header shows the names without a
        // tally.
        if (s == null) {
            scoreLabel.setText(html(esc(myName) + " &nbsp;×&nbsp; " + esc(peerName)));
            roundLabel.setText(" ");
        } else {
            scoreLabel.setText(html(esc(myName) + " &nbsp;<b>" + s.wins() + " × " + s.losses()
                    + "</b>&nbsp; " + esc(peerName)));
            // Draws appear only when there is at least one. Example: wins 2, losses 1, draws 0 in
            // round 4 gives "me 2 × 1 peer" and "Rodada 4".
            roundLabel.setText("Rodada " + round
                    + (s.draws() > 0 ? "  ·  empates: " + s.draws() : ""));
        }
    }

    private void showRules() {
        // Zero rows and two columns: the grid adds a row for every two rules.
        JPanel p = new JPanel(new GridLayout(0, 2, 18, 6));
        p.setBackground(Theme.BG);
        p.setBorder(BorderFactory.createEmptyBorder(16, 20, 16, 20));
        for (String rule : Rules.all()) {
            p.add(Widgets.label(rule, Font.PLAIN, 14f, Theme.TEXT));
        }
        // The dialog is non-modal, so the match window keeps taking clicks and callbacks while it
        // is open; every click opens a new dialog.
        JDialog d = new JDialog(this, "Regras", false);
        JPanel wrap = new JPanel(new BorderLayout());
        wrap.setBackground(Theme.BG);
        wrap.add(new Widgets.Pentagon(), BorderLayout.NORTH);
        wrap.add(p, BorderLayout.CENTER);
        JLabel hint = Widgets.label("Cada jogada vence 2 e perde para 2.",
                Font.PLAIN, 12f, Theme.MUTED);
        hint.setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 0));
        wrap.add(hint, BorderLayout.SOUTH);
        d.setContentPane(wrap);
        d.pack();
        d.setLocationRelativeTo(this);
        d.setVisible(true);
    }

    private static void setEnabledAll(boolean on, JComponent... cs) {
        for (JComponent c : cs) c.setEnabled(on);
    }

    private static JComponent gap(int h) {
        // Box.createVerticalStrut returns a Box.Filler, which is a JComponent, so this cast holds.
        return (JComponent) Box.createVerticalStrut(h);
    }

    private static JPanel row(JComponent... items) {
        JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 14, 0));
        p.setOpaque(false);
        for (JComponent c : items) p.add(c);
        p.setAlignmentX(Component.CENTER_ALIGNMENT);
        // The 50-pixel maximum height stops the surrounding BoxLayout column from stretching a row
        // of buttons.
        p.setMaximumSize(new Dimension(Integer.MAX_VALUE, 50));
        return p;
    }

    private static JPanel column(JComponent... items) {
        JPanel p = new JPanel();
        p.setOpaque(false);
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        p.setBorder(BorderFactory.createEmptyBorder(12, 16, 16, 16));
        // Glue at the top and the bottom centres the items vertically, with an 8-pixel strut after
        // each one.
        p.add(Box.createVerticalGlue());
        for (JComponent c : items) {
            c.setAlignmentX(Component.CENTER_ALIGNMENT);
            p.add(c);
            p.add(Box.createVerticalStrut(8));
        }
        p.add(Box.createVerticalGlue());
        return p;
    }

    private static String html(String s) {
        // JLabel renders text that starts with <html> as HTML; the div centres it and lets long
        // lines wrap.
        return "<html><div style='text-align:center'>" + s + "</div></html>";
    }

    private static String esc(String s) {
        // Null becomes "", and & is replaced first so the entities made by the later replacements
        // are not escaped twice.
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
