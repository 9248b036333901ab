/*
 * Stand-in for the Cylero host (not the host itself): the base class of a plugin. A plugin names
 * its id, name, version and author; the other methods are the callbacks this stand-in host makes,
 * and do nothing unless the plugin overrides them.
 */
package cylero.models;

import cylero.control.ConnectionManager;
import cylero.control.GuiManager;
import cylero.net.tcp.TcpConnection;
import cylero.plugin.Cylero;

public abstract class Plugin {

    public abstract String getIdentifier();

    public abstract String getName();

    public abstract String getVersion();

    public abstract String getAuthor();

    /** Loading through the newer API. */
    public void createPlugin(Cylero cylero) {
    }

    /** Loading through the legacy API. */
    public void createPlugin(ConnectionManager connectionManager, GuiManager guiManager) {
    }

    /** A connection that a peer opened to this plugin's id; true when the plugin takes it. */
    public boolean receivePrivateConnection(TcpConnection connection) {
        return false;
    }

    /** One frame read from one of this plugin's connections. */
    public boolean receiveBytes(TcpConnection connection, byte[] bytes) {
        return false;
    }

    /** One of this plugin's connections has ended. */
    public boolean onSocketClosed(TcpConnection connection) {
        return false;
    }
}
