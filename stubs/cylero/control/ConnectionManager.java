/*
 * Stand-in for the Cylero host (not the host itself): the host's TCP side. It listens on the host's
 * own address and port; each incoming connection names a plugin id in its first frame and is handed
 * to that plugin. A plugin's outgoing connection goes to the same port on the other address and
 * names the id first. The frames of both kinds are fed to the plugin's receiveBytes, and their end
 * to onSocketClosed. The encryption key of the real host is not used here.
 */
package cylero.control;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import cylero.control.plugins.PluginManager;
import cylero.models.Plugin;
import cylero.net.tcp.TcpConnection;

public class ConnectionManager {

    private static final Logger LOG = Logger.getLogger(ConnectionManager.class.getName());

    private final String userName;
    private final InetAddress address;
    private final int port;
    private final PluginManager plugins;

    public ConnectionManager(String userName, InetAddress address, int port, PluginManager plugins) {
        this.userName = userName;
        this.address = address;
        this.port = port;
        this.plugins = plugins;
    }

    public String getUserName() {
        return userName;
    }

    public int getPort() {
        return port;
    }

    /** Connects to {@code target} on the host's port for plugin {@code id}; null when that fails. */
    public TcpConnection connectPluginTcp(InetAddress target, String id, String encryptionKey) {
        try {
            TcpConnection connection = new TcpConnection(new Socket(target, port, address, 0));
            connection.send(id.getBytes(StandardCharsets.UTF_8));
            feed(connection, plugins.find(id));
            return connection;
        } catch (IOException e) {
            LOG.log(Level.INFO, "[Cylero] sem conexão com " + target.getHostAddress() + ":" + port, e);
            return null;
        }
    }

    /** Opens the host's port and accepts connections in the background. */
    public void listen() throws IOException {
        ServerSocket server = new ServerSocket(port, 50, address);
        background("cylero-accept", () -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    background("cylero-welcome", () -> welcome(socket));
                } catch (IOException e) {
                    LOG.log(Level.WARNING, "[Cylero] accept", e);
                }
            }
        });
    }

    private void welcome(Socket socket) {
        TcpConnection connection;
        String id;
        try {
            connection = new TcpConnection(socket);
            id = new String(connection.receive(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOG.log(Level.INFO, "[Cylero] conexão sem id de plugin", e);
            return;
        }
        if (plugins.handleConnection(connection, id)) {
            feed(connection, plugins.find(id));
        } else {
            connection.close();
        }
    }

    private static void feed(TcpConnection connection, Plugin plugin) {
        background("cylero-reader-" + connection.getAddress().getHostAddress(), () -> {
            try {
                while (true) {
                    plugin.receiveBytes(connection, connection.receive());
                }
            } catch (IOException ended) {
                connection.close();
                plugin.onSocketClosed(connection);
            }
        });
    }

    private static void background(String name, Runnable work) {
        Thread t = new Thread(work, name);
        t.setDaemon(true);
        t.start();
    }
}
