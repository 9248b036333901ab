/*
 * Stand-in for the Cylero host (not the host itself): the start. It does the host's part for one
 * player and no more: a small host window with the menu bar, the RPSLS plugin loaded through the
 * newer API (or the legacy one), and the host's port open on this player's own address.
 *
 *   java -cp target/classes cylero.Main <nome> <endereço> [--porta=N] [--legada] [Nome@endereço ...]
 */
package cylero;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import cylero.control.ConnectionManager;
import cylero.control.GuiManager;
import cylero.control.plugins.PluginManager;
import cylero.models.Plugin;
import cylero.models.User;
import cylero.plugin.Cylero;
import cylero.rpsls.plugin.RpslsPlugin;

public final class Main {

    public static final int DEFAULT_PORT = 47800;

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("uso: cylero.Main <nome> <endereço> [--porta=N] [--legada] [Nome@endereço ...]");
            System.exit(2);
        }
        start(args);
    }

    /** Starts one player's host as {@link #main} does and returns its window. */
    public static JFrame start(String... args) throws Exception {
        String name = args[0];
        InetAddress own = InetAddress.getByName(args[1]);
        int port = DEFAULT_PORT;
        boolean legacy = false;
        List<User> users = new ArrayList<>();
        for (int i = 2; i < args.length; i++) {
            if (args[i].startsWith("--porta=")) {
                port = Integer.parseInt(args[i].substring("--porta=".length()));
            } else if (args[i].equals("--legada")) {
                legacy = true;
            } else {
                int at = args[i].lastIndexOf('@');
                users.add(new User(args[i].substring(0, at), InetAddress.getByName(args[i].substring(at + 1))));
            }
        }

        Plugin plugin = new RpslsPlugin();
        JMenuBar bar = new JMenuBar();
        JFrame window = new JFrame("Cylero (stand-in) - " + name + " em " + own.getHostAddress() + ":" + port);
        SwingUtilities.invokeAndWait(() -> {
            window.setJMenuBar(bar);
            window.add(new JLabel("<html>&nbsp;&nbsp;" + plugin.getName() + " " + plugin.getVersion() + ", de "
                    + plugin.getAuthor() + "<br>&nbsp;&nbsp;Jogos → Desafiar para RPSLS / RPSLS</html>"));
            window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            window.setSize(560, 140);
            window.setVisible(true);
        });

        PluginManager plugins = new PluginManager();
        ConnectionManager connections = new ConnectionManager(name, own, port, plugins);
        GuiManager gui = new GuiManager(bar, users);
        plugins.load(plugin);
        if (legacy) {
            plugin.createPlugin(connections, gui);
        } else {
            plugin.createPlugin(new Cylero(connections, gui));
        }
        connections.listen();
        return window;
    }
}
