/*
 * Runs a two-player Rock-Paper-Scissors-Lizard-Spock match over a private TCP connection, going
 * through a Host that wraps either the legacy or the newer core API. A challenge connects on the
 * single timer thread, then registers a Match as inviter and opens its window. An incoming
 * connection whose first message is an INVITE registers a Match as invitee instead. Bytes and
 * socket closes go to the Match stored under their connection in matches, and the ended callback
 * removes it and clears active, which allows only one match at a time.
 */
package cylero.rpsls.plugin;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import cylero.control.ConnectionManager;
import cylero.control.GuiManager;
import cylero.models.Menus.MenuCategory;
import cylero.models.Messages.Message;
import cylero.models.Plugin;
import cylero.models.User;
import cylero.net.tcp.TcpConnection;
import cylero.plugin.Cylero;
import cylero.rpsls.game.GameSession;
import cylero.rpsls.gui.ChallengeMenu;
import cylero.rpsls.gui.MatchWindow;
import cylero.rpsls.gui.RpslsTopMenu;
import cylero.rpsls.host.FacadeHost;
import cylero.rpsls.host.Host;
import cylero.rpsls.host.LegacyHost;
import cylero.rpsls.host.PrivateConnectionFix;
import cylero.rpsls.net.Match;
import cylero.rpsls.net.RpslsMessage;

/**
 * Jogo de RPSLS (Pedra, Papel, Tesoura, Lagarto, Spock) entre dois Pitiupis via o canal TCP
 * privado do próprio Cylero. Funciona sobre a API nova ou a legada, através de um {@link Host}.
 */
public class RpslsPlugin extends Plugin
{
    /**
     * Used as this plugin's identifier and as both identifier arguments of connectTcp.
     */
    public static final String ID = "Cylero.RPSLS";
    private static final Logger LOG = Logger.getLogger(RpslsPlugin.class.getName());

    /** Acesso ao núcleo (API nova ou legada). */
    private Host api;

    /** True quando o núcleo tem o bug na conexão privada e o plugin lê as próprias conexões. */
    private boolean readOwnConnections;

    // Todo o trabalho de rede do jogo acontece em uma fila separada da EDT: connect() bloqueia e a
    // EDT precisa ficar livre para pintar as janelas.
    private final ScheduledExecutorService timer =
            Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "rpsls-timer");
                // Daemon, so a pending network task never keeps the JVM from exiting; with a
                // single thread, tasks run one after another in submission order.
                t.setDaemon(true);
                return t;
            });

    /** Partidas indexadas pela conexão. */
    private final Map<TcpConnection, Match> matches = new ConcurrentHashMap<>();
    /**
     * The one match in progress, or null; register, the busy checks and ended all touch it while
     * holding this plugin's monitor.
     */
    private Match active;

    public String getName() { return "RPSLS - Pedra, Papel, Tesoura, Lagarto, Spock"; }
    public String getAuthor() { return "Marcos Teixeira"; }
    public String getVersion() { return "0.6.0"; }
    @Override public String getIdentifier() { return ID; }

    /**
     * Entry point for the legacy core: both managers are wrapped in a LegacyHost and setup
     * continues in init.
     */
    public void createPlugin(ConnectionManager connectionManager, GuiManager guiManager)
    {
        init(new LegacyHost(connectionManager, guiManager));
    }

    /**
     * Entry point for the newer core, wrapped in a FacadeHost.
     */
    public void createPlugin(Cylero cylero)
    {
        init(new FacadeHost(cylero));
    }

    private void init(Host host)
    {
        this.api = host;
        // Instância provisória usada só para detectar o bug do núcleo.
        this.readOwnConnections = PrivateConnectionFix.coreIsBroken(new RpslsPlugin());

        // Both menus receive this plugin instance, which exposes challenge and challengeAddress.
        host.createMenu(MenuCategory.Jogos, new ChallengeMenu(this));
        host.createMenu(MenuCategory.Jogos, new RpslsTopMenu(this));
        LOG.info("[RPSLS] plugin carregado. API " + host.apiName()
                + (readOwnConnections
                        ? "; núcleo com bug na conexão privada: modo de leitura própria ativado"
                        : "")
                + ". Porta " + host.port() + ", endereços: " + RpslsTopMenu.localAddresses()
                + ". Carregado de: " + jarLocation());
    }

    /**
     * No core message classes are declared, so receiveMessage has nothing to handle; game traffic
     * arrives as raw bytes through receiveBytes.
     */
    public List<Class<? extends Message>> getMessages()
    {
        return List.of();
    }

    public void receiveMessage(Message message) { }

    /** Inicia um desafio para um jogador da lista de usuários conectados. */
    public void challenge(User opponent)
    {
        // Dials the user's numeric host address and uses the user name only as the label shown in
        // dialogs and in the match window.
        challengeAddress(opponent.getAddress().getHostAddress(), opponent.getUserName());
    }

    /**
     * Inicia um desafio para o endereço informado.
     */
    public void challengeAddress(String host, String label)
    {
        // This early check avoids showing the connecting dialog and opening a connection when
        // already busy; it is repeated after connecting because an invite may arrive meanwhile.
        synchronized (this)
        {
            if (active != null)
            {
                info("Você já está em uma partida.");
                return;
            }
        }
        // Disposed in the finally block below, so it closes whether the connection succeeds or
        // throws.
        JDialog connecting = nonModal("Conectando a " + label + " (" + host + ")...");
        timer.execute(() ->
        {
            TcpConnection conn;
            try
            {
                // Conectar (e resolver o nome) bloqueia: precisa sair da EDT.
                conn = api.connectTcp(InetAddress.getByName(host), ID, ID);
            }
            catch (Exception e)
            {
                LOG.log(Level.WARNING, "[RPSLS] falha ao conectar em " + host, e);
                // Any failure, such as an unresolvable name or a refused connection, ends up on
                // the same null path as a null return and shows the hint dialog below.
                conn = null;
            }
            finally
            {
                // Posted to the EDT because Swing components must only be touched there.
                SwingUtilities.invokeLater(connecting::dispose);
            }

            if (conn == null)
            {
                info("Não foi possível conectar em " + label + " (" + host + ", porta "
                        + api.port() + ").\n\nVerifique se:\n"
                        + " • o Cylero dele está aberto e na mesma porta (" + api.port() + ");\n"
                        + " • o firewall dos dois permite o Java na rede (no Windows: redes"
                        + " públicas também);\n"
                        + " • a Wi\u2011Fi não isola os clientes (se isolar, usem o hotspot de um"
                        + " celular).");
                return;
            }

            Match match;
            synchronized (this)
            {
                // Pode ter havido um convite chegando enquanto conectávamos; quem chegou primeiro
                // fica, para não ficar com duas partidas abertas; a conexão recém-aberta é fechada.
                if (active != null)
                {
                    conn.close();
                    info("Você já está em uma partida.");
                    return;
                }
                // Done under the monitor so that checking and setting active cannot interleave
                // with an incoming invite in receiveBytes.
                match = register(conn, GameSession.Role.INVITER);
            }
            // attachWindow waits until the view is set, so the window already exists when invite()
            // sends and replies start arriving.
            attachWindow(match, label);
            match.session().invite();
        });
    }

    public boolean receivePrivateConnection(TcpConnection connection)
    {
        // A null connection is accepted and nothing else is done.
        if (connection == null) return true;
        if (readOwnConnections)
        {
            // In this mode a reader from PrivateConnectionFix feeds this connection's bytes and
            // its close into receiveBytes and onSocketClosed.
            PrivateConnectionFix.startReader(connection, this::receiveBytes, this::onSocketClosed);
        }
        LOG.info("[RPSLS] conexão privada com " + connection.getAddress().getHostAddress());
        return true;
    }

    public boolean receiveBytes(TcpConnection connection, byte[] bytes)
    {
        // Connections that already have a match skip parsing here; the Match interprets the bytes
        // itself.
        Match match = matches.get(connection);
        if (match != null)
        {
            match.onBytes(bytes);
            return true;
        }

        // Sem partida para esta conexão: o convite, se for um, abre a janela com o quadro
        // "convidando". Qualquer outra coisa é registrada e ignorada.
        RpslsMessage msg = RpslsMessage.fromBytes(bytes);
        // fromBytes may return null for unparseable data, which falls through to the log line
        // below, as does any non-INVITE message.
        if (msg != null && msg.getType() == RpslsMessage.Type.INVITE)
        {
            synchronized (this)
            {
                if (active != null)
                {
                    LOG.info("[RPSLS] convite de " + msg.getSenderName() + " recusado: ocupado");
                    // Sent directly because no Match exists for this connection to send the
                    // decline.
                    sendRaw(connection, RpslsMessage.decline(msg.getSessionId(),
                            "jogador ocupado em outra partida"));
                    return true;
                }
                match = register(connection, GameSession.Role.INVITEE);
            }
            // The window is attached before the INVITE bytes are replayed into the new Match, so
            // the invitation is handled with its view already in place.
            attachWindow(match, msg.getSenderName());
            match.onBytes(bytes);
            return true;
        }
        LOG.info("[RPSLS] mensagem ignorada (sem partida): " + msg);
        return true;
    }

    public boolean onSocketClosed(TcpConnection connection)
    {
        LOG.info("[RPSLS] conexão encerrada com " + connection.getAddress().getHostAddress());
        // Removing the entry first means a second close notification for the same connection finds
        // no match and does nothing.
        Match match = matches.remove(connection);
        if (match != null) match.onSocketClosed();
        return true;
    }

    private Match register(TcpConnection conn, GameSession.Role role)
    {
        // The Match shares the single timer thread and calls ended when it finishes; callers must
        // hold the monitor, since active is replaced unconditionally.
        Match match = new Match(conn, role, api.userName(),
                timer, this::ended);
        matches.put(conn, match);
        active = match;
        return match;
    }

    private void attachWindow(Match match, String peerName)
    {
        try
        {
            // Blocks the calling network thread until the window exists on the EDT; on failure the
            // error is logged and the match continues with no view.
            SwingUtilities.invokeAndWait(() -> match.setView(new MatchWindow(match,
                    api.userName(), peerName)));
        }
        catch (Exception e)
        {
            LOG.log(Level.SEVERE, "[RPSLS] falha ao criar a janela", e);
        }
    }

    /**
     * Only clears active when it still points to this match, so a late end of an older match never
     * drops the current one.
     */
    private synchronized void ended(Match match)
    {
        matches.remove(match.connection());
        if (active == match) active = null;
    }

    /**
     * Send failures are only logged; the caller always carries on.
     */
    private static void sendRaw(TcpConnection conn, RpslsMessage msg)
    {
        try
        {
            conn.send(msg.toByteArray());
        }
        catch (IOException e)
        {
            LOG.log(Level.WARNING, "[RPSLS] falha ao enviar " + msg.getType(), e);
        }
    }

    /** Mostra um aviso na EDT sem bloquear quem chama. */
    private static void info(String text)
    {
        SwingUtilities.invokeLater(() ->
                JOptionPane.showMessageDialog(null, text, "RPSLS", JOptionPane.INFORMATION_MESSAGE));
    }

    /** Mostra um diálogo não-modal e o devolve (alguém precisa dar dispose quando terminar). */
    private static JDialog nonModal(String text)
    {
        // A one-element array lets the lambda hand back the dialog it creates.
        JDialog[] d = new JDialog[1];
        Runnable create = () ->
        {
            // The empty options array gives a dialog with no buttons, so it is meant to be closed
            // by the caller's dispose.
            d[0] = new JOptionPane(text, JOptionPane.INFORMATION_MESSAGE,
                    JOptionPane.DEFAULT_OPTION, null, new Object[0])
                    .createDialog("RPSLS");
            d[0].setModal(false);
            d[0].setVisible(true);
        };
        try
        {
            // Runs directly when already on the EDT, because invokeAndWait cannot be called from
            // that thread.
            if (SwingUtilities.isEventDispatchThread()) create.run();
            else SwingUtilities.invokeAndWait(create);
        }
        catch (Exception e)
        {
            return new JDialog(); // descartável; nunca é null
        }
        return d[0];
    }

    private static String jarLocation()
    {
        try
        {
            // Turns the code-source location of this class into a file path; any failure along the
            // way returns "?" so logging never throws.
            return new File(RpslsPlugin.class.getProtectionDomain()
                    .getCodeSource().getLocation().toURI()).getPath();
        }
        catch (Exception e)
        {
            return "?";
        }
    }
}
