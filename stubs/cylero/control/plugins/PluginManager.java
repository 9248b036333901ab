/*
 * Stand-in for the Cylero host (not the host itself): the loaded plugins, and the hand-over of an
 * incoming connection to the plugin whose id the connection named.
 */
package cylero.control.plugins;

import java.util.ArrayList;
import java.util.List;

import cylero.models.Plugin;
import cylero.net.tcp.TcpConnection;

public class PluginManager {

    private final List<LoadedPlugin> loadedPlugins = new ArrayList<>();

    public void load(Plugin plugin) {
        loadedPlugins.add(new LoadedPlugin(plugin, plugin.getClass().getClassLoader()));
    }

    /** The loaded plugin with this id, or null. */
    public Plugin find(String id) {
        for (LoadedPlugin loaded : loadedPlugins) {
            if (loaded.plugin().getIdentifier().equals(id)) {
                return loaded.plugin();
            }
        }
        return null;
    }

    /** Hands the connection to the plugin with this id; false when none is loaded or it refuses. */
    public boolean handleConnection(TcpConnection connection, String id) {
        Plugin plugin = find(id);
        return plugin != null && plugin.receivePrivateConnection(connection);
    }
}
