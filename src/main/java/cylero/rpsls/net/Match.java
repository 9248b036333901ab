package cylero.rpsls.net;

import java.io.IOException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import cylero.net.tcp.TcpConnection;
import cylero.rpsls.game.GameListener;
import cylero.rpsls.game.GameSession;
import cylero.rpsls.game.Move;
import cylero.rpsls.game.RoundResult;
import cylero.rpsls.game.Timeouts;

/**
 * Uma partida ao vivo: o par conexão-TCP + {@link GameSession}, além de UM
 * timeout reagendado por estado. A tela é trocada via
 * {@link #setView(GameListener)}.
 *
 * <p>Ações da tela ({@link #act}) e timeouts rodam na thread do timer.
 */
public final class Match implements GameListener {

    private static final Logger LOG = Logger.getLogger(Match.class.getName());

    private final TcpConnection connection;
    private final ScheduledExecutorService timer;
    private final Consumer<Match> onEnded;
    private final GameSession session;

    /** Vista atual; trocada quando a partida começa (volatile: lida de threads). */
    private volatile GameListener view = new GameListener() {
    };

    private ScheduledFuture<?> deadline;

    public Match(TcpConnection connection, GameSession.Role role, String myName,
                 ScheduledExecutorService timer, Consumer<Match> onEnded) {
        this.connection = connection;
        this.timer = timer;
        this.onEnded = onEnded;
        this.session = new GameSession(role, myName, this::send, this);
    }

    /** Ponto único de troca de vista. */
    public void setView(GameListener view) {
        this.view = view;
    }

    public GameSession session() {
        return session;
    }

    public TcpConnection connection() {
        return connection;
    }

    public String peerAddress() {
        return connection.getAddress().getHostAddress();
    }

    /** Bytes recebidos pelo reader da conexão → sessão. */
    public void onBytes(byte[] bytes) {
        RpslsMessage msg = RpslsMessage.fromBytes(bytes);
        if (msg == null) {
            LOG.warning("[RPSLS] bytes ignorados (não são RPSLS/1.0) de " + peerAddress());
            return;
        }
        LOG.info("[RPSLS] <- " + peerAddress() + "  " + msg);
        session.onMessage(msg);
    }

    /** O reader morreu: o TCP caiu sem BYE. */
    public void onSocketClosed() {
        session.onConnectionLost();
    }

    /** Envio da sessão, com log antes do envio. */
    private void send(RpslsMessage msg) {
        LOG.info("[RPSLS] -> " + peerAddress() + "  " + msg);
        try {
            connection.send(msg.toByteArray());
        } catch (IOException e) {
            LOG.log(Level.WARNING, "[RPSLS] falha ao enviar " + msg.getType(), e);
            timer.execute(session::onConnectionLost);
        }
    }

    /**
     * Executa uma ação (clique na tela) na thread do timer. Ações fora de hora
     * ({@code IllegalStateException}) são ignoradas em {@code FINE}.
     */
    public void act(Consumer<GameSession> action) {
        timer.execute(() -> {
            try {
                action.accept(session);
            } catch (IllegalStateException late) {
                LOG.fine("[RPSLS] ação ignorada: " + late.getMessage());
            }
        });
    }

    // ---- GameListener: repassa à vista e controla o timeout -------------------

    @Override
    public void onStateChanged(GameSession.State state) {
        LOG.info("[RPSLS] estado: " + state);
        if (deadline != null) deadline.cancel(false);
        long ms = Timeouts.forState(state);
        if (ms > 0) {
            int round = session.getRound();
            deadline = timer.schedule(() -> session.onTimeout(state, round),
                    ms, TimeUnit.MILLISECONDS);
        }
        GameListener v = view;
        ui(() -> v.onStateChanged(state));
    }

    @Override
    public void onInvited(String peerName) {
        GameListener v = view;
        ui(() -> v.onInvited(peerName));
    }

    @Override
    public void onRoundStarted(int round) {
        GameListener v = view;
        ui(() -> v.onRoundStarted(round));
    }

    @Override
    public void onAutoChosen(Move move) {
        GameListener v = view;
        ui(() -> v.onAutoChosen(move));
    }

    @Override
    public void onPeerCommitted() {
        GameListener v = view;
        ui(v::onPeerCommitted);
    }

    @Override
    public void onRoundResult(RoundResult result) {
        GameListener v = view;
        ui(() -> v.onRoundResult(result));
    }

    @Override
    public void onPeerRematch(boolean wants) {
        GameListener v = view;
        ui(() -> v.onPeerRematch(wants));
    }

    @Override
    public void onFinished(String reason, boolean byPeer) {
        LOG.info("[RPSLS] fim da partida: " + reason);
        if (deadline != null) deadline.cancel(false);
        onEnded.accept(this);
        GameListener v = view;
        ui(() -> v.onFinished(reason, byPeer));
    }

    /** Executa na thread do Swing. */
    private static void ui(Runnable task) {
        SwingUtilities.invokeLater(task);
    }
}
