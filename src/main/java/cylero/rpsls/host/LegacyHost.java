/*
 * Implements Host over the older pair of host services: connections, user name and port come from
 * the ConnectionManager, and menus come from the GuiManager, each in a single forwarding call,
 * while apiName returns a fixed label.
 */
package cylero.rpsls.host;

import java.net.InetAddress;

import cylero.control.ConnectionManager;
import cylero.control.GuiManager;
import cylero.models.Menus.Menu;
import cylero.models.Menus.MenuCategory;
import cylero.net.tcp.TcpConnection;

/**
 * Acesso aos serviços **pela API legada** ({@code createPlugin(ConnectionManager,
 * GuiManager)}): conexões via {@code ConnectionManager}, menus via
 * {@code GuiManager}.
 */
public final class LegacyHost implements Host {

    /**
     * Neither reference is null-checked, so a null one fails only when a method that uses it is
     * first called.
     */
    private final ConnectionManager connections;
    private final GuiManager gui;

    public LegacyHost(ConnectionManager connections, GuiManager gui) {
        this.connections = connections;
        this.gui = gui;
    }

    @Override
    public TcpConnection connectTcp(InetAddress address, String host, String encryptionKey) {
        // Goes through connectPluginTcp with the three arguments unchanged.
        return connections.connectPluginTcp(address, host, encryptionKey);
    }

    @Override
    public String userName() {
        return connections.getUserName();
    }

    @Override
    public int port() {
        return connections.getPort();
    }

    @Override
    public void createMenu(MenuCategory category, Menu menu) {
        gui.createMenu(category, menu);
    }

    @Override
    public String apiName() {
        return "legada (createPlugin(ConnectionManager, GuiManager))";
    }
}
