/*
 * Stand-in for the Cylero host (not the host itself): the facade that the newer plugin API hands
 * over, in front of the host's ConnectionManager and GuiManager.
 */
package cylero.plugin;

import java.net.InetAddress;

import cylero.control.ConnectionManager;
import cylero.control.GuiManager;
import cylero.models.Menus.Menu;
import cylero.models.Menus.MenuCategory;
import cylero.net.tcp.TcpConnection;

public class Cylero {

    private final ConnectionManager connections;
    private final GuiManager gui;

    public Cylero(ConnectionManager connections, GuiManager gui) {
        this.connections = connections;
        this.gui = gui;
    }

    public TcpConnection connectTcp(InetAddress address, String id, String encryptionKey) {
        return connections.connectPluginTcp(address, id, encryptionKey);
    }

    public String getUserName() {
        return connections.getUserName();
    }

    public int getPort() {
        return connections.getPort();
    }

    public void createMenu(MenuCategory category, Menu menu) {
        gui.createMenu(category, menu);
    }
}
