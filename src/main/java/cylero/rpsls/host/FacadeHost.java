/*
 * Adapts the Cylero object given to the plugin into Host: connectTcp, userName, port and
 * createMenu each forward in one call to the matching Cylero method, while apiName returns a fixed
 * label.
 */
package cylero.rpsls.host;

import java.net.InetAddress;

import cylero.models.Menus.Menu;
import cylero.models.Menus.MenuCategory;
import cylero.net.tcp.TcpConnection;
import cylero.plugin.Cylero;

/**
 * Acesso aos serviços **da fachada** ({@code Cylero} pública); {@code apiName()}
 * mostra qual API está em uso.
 */
public final class FacadeHost implements Host {

    /**
     * Kept without a null check, so a null Cylero fails only at the first forwarded call, with a
     * NullPointerException.
     */
    private final Cylero cylero;

    public FacadeHost(Cylero cylero) {
        this.cylero = cylero;
    }

    @Override
    public TcpConnection connectTcp(InetAddress address, String host, String encryptionKey) {
        return cylero.connectTcp(address, host, encryptionKey);
    }

    @Override
    public String userName() {
        return cylero.getUserName();
    }

    @Override
    public int port() {
        return cylero.getPort();
    }

    @Override
    public void createMenu(MenuCategory category, Menu menu) {
        cylero.createMenu(category, menu);
    }

    @Override
    public String apiName() {
        return "fachada (createPlugin(Cylero))";
    }
}
