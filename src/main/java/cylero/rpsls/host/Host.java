package cylero.rpsls.host;

import java.net.InetAddress;

import cylero.models.Menus.Menu;
import cylero.models.Menus.MenuCategory;
import cylero.net.tcp.TcpConnection;

/**
 * O que o plugin enxerga do host, independente de QUAL API de plugin
 * ({@code createPlugin(Cylero)} ou o legado
 * {@code createPlugin(ConnectionManager, GuiManager)}) entregou os serviços
 * ao plugin.
 *
 * <p>Implementações: {@link FacadeHost} e {@link LegacyHost}.
 */
public interface Host {

    /** Abre uma conexão TCP pelo host. */
    TcpConnection connectTcp(InetAddress address, String host, String encryptionKey);

    /** Nome do usuário local. */
    String userName();

    /** Porta TCP local. */
    int port();

    /** Cria um menu. */
    void createMenu(MenuCategory category, Menu menu);

    /** Nome da API em uso. */
    String apiName();
}
