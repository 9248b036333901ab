/*
 * End-to-end tests with three players in one JVM, each started by Main.start on its own loopback
 * address and the same port, so they reach each other as separate hosts would. The helpers act
 * only through Swing: they find menus and buttons by text or component name, click them on the
 * event thread, and poll the showing windows until an expected text, button or dialog appears,
 * failing after 20 seconds. Match windows and dialogs are disposed after each test so they cannot
 * satisfy a later test's wait, while the three host frames stay up for the whole class. Plugin log
 * messages are captured to check which API loaded the plugin.
 */
package cylero.rpsls.plugin;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import cylero.Main;
import cylero.net.tcp.TcpConnection;
import cylero.rpsls.game.Move;
import cylero.rpsls.game.Rules;
import cylero.rpsls.gui.MatchWindow;
import cylero.rpsls.gui.RpslsTopMenu;
import cylero.rpsls.net.RpslsMessage;

/**
 * Players as users run them: stand-in hosts in this JVM, each on its own loopback address and one
 * shared port. Ana loads the plugin through createPlugin(Cylero), Bia and Caio through the legacy
 * API.
 */
class PlayersTest {

    /**
     * A handler added to this logger collects RpslsPlugin's messages, so a test can see which API
     * loaded the plugin.
     */
    private static final Logger PLUGIN_LOG = Logger.getLogger(RpslsPlugin.class.getName());
    /**
     * Synchronized because the plugin may log from threads other than the test thread.
     */
    private static final List<String> LOG = Collections.synchronizedList(new ArrayList<>());
    private static int port;
    private static JFrame ana;
    private static JFrame bia;
    private static JFrame caio;

    @BeforeAll
    static void startPlayers() throws Exception {
        PLUGIN_LOG.addHandler(new Handler() {
            @Override public void publish(LogRecord r) { LOG.add(r.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        });
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = probe.getLocalPort();
        }
        // Ana loads through createPlugin(Cylero); Bia and Caio pass --legada for the legacy API.
        // The trailing Name@address lists the users each can challenge from the menu: Ana knows
        // Bia, while Bia and Caio know Ana.
        ana = Main.start("Ana", "127.0.0.1", "--porta=" + port, "Bia@127.0.0.2");
        bia = Main.start("Bia", "127.0.0.2", "--porta=" + port, "--legada", "Ana@127.0.0.1");
        caio = Main.start("Caio", "127.0.0.3", "--porta=" + port, "--legada", "Ana@127.0.0.1");
    }

    @AfterEach
    void disposeWindows() throws Exception {
        // Runs on the event thread and is waited for, so the next test starts with no match window
        // or dialog left showing.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof MatchWindow || w instanceof JDialog) w.dispose();
            }
        });
    }

    @Test
    void bothApisAddTheMenusAndSayWhichApiLoadedThem() throws Exception {
        // menu waits for the whole path to exist, so these lines fail if either API did not add
        // both menus.
        menu(ana, "Jogos", "Desafiar para RPSLS", "Bia");
        menu(bia, "Jogos", "Desafiar para RPSLS", "Ana");
        menu(ana, "Jogos", "RPSLS", "Desafiar por IP...");
        menu(bia, "Jogos", "RPSLS", "Desafiar por IP...");
        assertTrue(LOG.stream().anyMatch(m -> m.contains("API fachada (createPlugin(Cylero)). Porta " + port
                + ", endereços: ")), LOG.toString());
        assertTrue(LOG.stream().anyMatch(m -> m.contains("API legada (createPlugin(ConnectionManager, GuiManager))")),
                LOG.toString());

        click(menu(bia, "Jogos", "RPSLS", "Meus endereços IP"));
        // The expected text comes from the same list the menu item shows; only the first address
        // is checked because the dialog may list more.
        List<String> mine = RpslsTopMenu.localAddresses();
        message("Meus endereços IP",
                mine.isEmpty() ? "Nenhum endereço de rede encontrado" : "Endereços desta máquina:\n\n" + mine.get(0));
    }

    @Test
    void aChallengeFromTheUserMenuPlaysRoundsUntilOneClosesTheWindow() throws Exception {
        click(menu(ana, "Jogos", "Desafiar para RPSLS", "Bia"));
        // Ana's window opens on her own click, Bia's once the INVITE reaches her host.
        MatchWindow anaWin = window("Ana");
        showsText(anaWin, "Desafio enviado. Aguardando <b>Bia</b> aceitar...");
        MatchWindow biaWin = window("Bia");
        showsText(biaWin, "<b>Ana</b> te desafiou!");
        click(button(biaWin, "invite-accept"));

        // choose waits for the move button to be showing and enabled before clicking it.
        choose(anaWin, Move.PAPEL);
        choose(biaWin, Move.PEDRA);
        for (MatchWindow w : List.of(anaWin, biaWin)) {
            showsText(w, "Papel cobre Pedra");
            showsText(w, "Ana venceu!");
        }
        // Each window puts its own player's score first: Ana reads 1 × 0, Bia 0 × 1.
        showsText(anaWin, "Ana &nbsp;<b>1 × 0</b>&nbsp; Bia");
        showsText(biaWin, "Bia &nbsp;<b>0 × 1</b>&nbsp; Ana");

        click(button(anaWin, "rules"));
        JDialog rules = dialog("Regras");
        // texts reads Swing components, so it runs on the event thread.
        assertTrue(onEdt(() -> texts(rules)).containsAll(Rules.all()));

        click(button(anaWin, "rematch-yes"));
        click(button(biaWin, "rematch-yes"));
        showsText(anaWin, "Rodada 2");
        // The score carries over into round 2.
        showsText(anaWin, "Ana &nbsp;<b>1 × 0</b>&nbsp; Bia");

        // close sends WINDOW_CLOSING as the title bar does, and Ana must see the reason Bia's side
        // sends.
        close(biaWin);
        showsText(anaWin, "Bia saiu (fechou a janela)");
    }

    @Test
    void aChallengeByAddressIsIgnoredWhenBlankExplainedWhenUnansweredAndCanBeDeclinedOrCancelled() throws Exception {
        // A blank address must open nothing; this is checked below, once the next error message
        // has been dismissed.
        challengeByAddress(bia, "   ");
        challengeByAddress(bia, "127.0.0.9");
        message("RPSLS", "Não foi possível conectar em 127.0.0.9 (127.0.0.9, porta " + port + ")");
        // With the error dismissed, no match window or dialog may remain, which also shows the
        // blank address opened nothing.
        List<Window> opened = onEdt(PlayersTest::showing);
        assertTrue(opened.isEmpty(), "the blank address opened " + opened);

        challengeByAddress(bia, "127.0.0.1");
        MatchWindow anaWin = window("Ana");
        showsText(anaWin, "<b>Bia</b> te desafiou!");
        click(button(anaWin, "invite-decline"));
        showsText(window("Bia"), "Convite recusado (agora não)");
        showsText(anaWin, "Você recusou o convite");
        // Closes both windows before the next challenge, so window(...) cannot find the declined
        // ones.
        disposeWindows();

        challengeByAddress(bia, "127.0.0.1");
        showsText(window("Ana"), "<b>Bia</b> te desafiou!");
        // Bia cancels while her invite is still pending, and Ana is told she gave up.
        click(button(window("Bia"), "cancel"));
        showsText(window("Ana"), "Bia saiu (desistiu)");
    }

    @Test
    void whileInAMatchNewInvitesAreDeclinedAndNewChallengesRefused() throws Exception {
        click(menu(ana, "Jogos", "Desafiar para RPSLS", "Bia"));
        MatchWindow biaWin = window("Bia");
        click(button(biaWin, "invite-accept"));
        showsText(biaWin, "Rodada 1");

        // Caio's invite reaches Ana while she is in a match, so it is declined with a busy reason.
        click(menu(caio, "Jogos", "Desafiar para RPSLS", "Ana"));
        showsText(window("Caio"), "Convite recusado (jogador ocupado em outra partida)");

        // Bia is already in the match, so her own host refuses a new challenge with a message.
        click(menu(bia, "Jogos", "Desafiar para RPSLS", "Ana"));
        message("RPSLS", "Você já está em uma partida.");

        close(window("Ana"));
        showsText(biaWin, "Ana saiu (fechou a janela)");
    }

    @Test
    void aPeerWhoseConnectionDropsEndsTheMatch() throws Exception {
        TcpConnection duda = new TcpConnection(new Socket(InetAddress.getByName("127.0.0.1"), port,
                InetAddress.getByName("127.0.0.4"), 0));
        duda.send(RpslsPlugin.ID.getBytes(UTF_8));
        duda.send(RpslsMessage.invite("sessao-da-duda", "Duda").toByteArray());
        MatchWindow anaWin = window("Ana");
        showsText(anaWin, "<b>Duda</b> te desafiou!");

        // Closes the socket without a BYE; Ana's side must notice the end of the stream and end
        // the match.
        duda.close();
        showsText(anaWin, "Conexão com o adversário perdida");
    }

    // ---- driving the windows ---------------------------------------------------

    private static void challengeByAddress(JFrame host, String address) throws Exception {
        click(menu(host, "Jogos", "RPSLS", "Desafiar por IP..."));
        JDialog ask = dialog("Desafiar por IP");
        onEdt(() -> {
            // The first text field in the dialog is found by type, since no name is given, and
            // clicking the root pane's default button submits the address.
            find(ask, JTextField.class, "").setText(address);
            ask.getRootPane().getDefaultButton().doClick();
            return null;
        });
    }

    /** Closes the window as its title bar's close button does. */
    private static void close(Window w) {
        // Queued on the event thread without waiting; the test then waits for the effect instead.
        SwingUtilities.invokeLater(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
    }

    private static void choose(MatchWindow w, Move move) throws Exception {
        AbstractButton b = button(w, "move-" + move.name());
        waitFor(() -> b.isShowing() && b.isEnabled() ? b : null, "move buttons to unlock");
        click(b);
    }

    private static void click(AbstractButton b) {
        // invokeLater returns at once, so a modal dialog opened by the click cannot block the test
        // thread; callers wait for what the click changes.
        SwingUtilities.invokeLater(b::doClick);
    }

    private static JMenuItem menu(JFrame host, String... path) throws Exception {
        return waitFor(() -> {
            // Walks the menu bar one level per path element; a matching JMenu's items become the
            // next level, and a plain item has no children.
            Component[] level = host.getJMenuBar().getComponents();
            JMenuItem item = null;
            for (String text : path) {
                item = null;
                for (Component c : level) {
                    // If two items share the text, the last one is taken.
                    if (c instanceof JMenuItem i && i.getText().equals(text)) item = i;
                }
                // A missing level gives null, so waitFor tries again while the menus are still
                // being added.
                if (item == null) return null;
                level = item instanceof JMenu m ? m.getMenuComponents() : new Component[0];
            }
            return item;
        }, "menu " + String.join(" → ", path));
    }

    private static MatchWindow window(String player) throws Exception {
        return waitFor(() -> {
            for (Window w : showing()) {
                // Match windows are told apart by the title prefix RPSLS - followed by the
                // player's name.
                if (w instanceof MatchWindow m && m.getTitle().startsWith("RPSLS - " + player)) return m;
            }
            return null;
        }, "match window of " + player);
    }

    private static JDialog dialog(String title) throws Exception {
        return waitFor(() -> {
            for (Window w : showing()) {
                if (w instanceof JDialog d && d.getTitle().equals(title)) return d;
            }
            return null;
        }, "dialog " + title);
    }

    /** Waits for a dialog with this title whose message holds {@code text}, then closes it. */
    private static void message(String title, String text) throws Exception {
        JDialog shown = waitFor(() -> {
            for (Window w : showing()) {
                // Only dialogs with this title are searched for a JOptionPane; String.valueOf
                // turns a message that is not a string into text before comparing.
                JOptionPane pane = w instanceof JDialog d && d.getTitle().equals(title)
                        ? find(d, JOptionPane.class, "") : null;
                if (pane != null && String.valueOf(pane.getMessage()).contains(text)) return (JDialog) w;
            }
            return null;
        }, "message \"" + text + "\"");
        // Disposed on the event thread once found, so a later wait does not match it again.
        onEdt(() -> {
            shown.dispose();
            return null;
        });
    }

    private static AbstractButton button(Container root, String name) throws Exception {
        return waitFor(() -> find(root, AbstractButton.class, name), "button " + name);
    }

    private static void showsText(Container root, String text) throws Exception {
        // contains rather than equals, because labels wrap their text in HTML.
        waitFor(() -> texts(root).stream().anyMatch(t -> t.contains(text)) ? root : null, "text \"" + text + "\"");
    }

    private static List<Window> showing() {
        List<Window> out = new ArrayList<>();
        for (Window w : Window.getWindows()) {
            // Host frames are left out, so only match windows and dialogs count.
            if (w.isShowing() && (w instanceof MatchWindow || w instanceof JDialog)) out.add(w);
        }
        return out;
    }

    private static List<String> texts(Container root) {
        List<String> out = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (c instanceof JLabel l) out.add(l.getText());
            // A JLabel is itself a Container, so its children are searched too.
            if (c instanceof Container inner) out.addAll(texts(inner));
        }
        return out;
    }

    /** The first component of {@code type} under {@code root}, by name unless {@code name} is "". */
    private static <T> T find(Container root, Class<T> type, String name) {
        for (Component c : root.getComponents()) {
            // Depth-first in component order; name is compared with getName, as set on buttons
            // such as move-PAPEL.
            if (type.isInstance(c) && (name.isEmpty() || name.equals(c.getName()))) return type.cast(c);
            if (c instanceof Container inner) {
                T found = find(inner, type, name);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static <T> T onEdt(Callable<T> probe) throws Exception {
        FutureTask<T> task = new FutureTask<>(probe);
        // invokeAndWait runs the probe on the Swing thread; get then returns its value, or throws
        // an ExecutionException wrapping what the probe threw.
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    /** Reads {@code probe} on the Swing thread until it gives something, for up to 20 s. */
    private static <T> T waitFor(Callable<T> probe, String what) throws Exception {
        // A 20 s deadline, polled every 50 ms.
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            T found = onEdt(probe);
            if (found != null) return found;
            Thread.sleep(50);
        }
        // fail throws, so the return below is never reached and is there only because the method
        // must return a value.
        fail("waited in vain for " + what);
        return null;
    }
}
