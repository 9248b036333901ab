/*
 * Reflection helpers that reach into host internals. coreIsBroken plants the given plugin in a new
 * PluginManager's private loadedPlugins list, asks that manager to handle a connection addressed
 * to the plugin's identifier, and returns true when the manager refuses it. startReader reads a
 * TcpConnection through its non-public receive method on a daemon thread of its own, feeding each
 * payload to onBytes and calling onClosed when the loop ends.
 */
package cylero.rpsls.host;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import cylero.control.plugins.PluginManager;
import cylero.models.Plugin;
import cylero.net.tcp.TcpConnection;

public final class PrivateConnectionFix {

    private static final Logger LOG = Logger.getLogger(PrivateConnectionFix.class.getName());

    private PrivateConnectionFix() {
    }

    public static boolean coreIsBroken(Plugin probe) {
        try {
            PluginManager pm = new PluginManager();
            Class<?> loaded = Class.forName("cylero.control.plugins.LoadedPlugin");
            Constructor<?> ctor = loaded.getDeclaredConstructor(Plugin.class, ClassLoader.class);
            ctor.setAccessible(true);

            Field list = PluginManager.class.getDeclaredField("loadedPlugins");
            list.setAccessible(true);
            @SuppressWarnings("unchecked")
            var plugins = (List<Object>) list.get(pm);
            plugins.add(ctor.newInstance(probe, probe.getClass().getClassLoader()));

            // se o núcleo estiver correto, reconhece o próprio id e devolve true
            boolean delivered = pm.handleConnection(null, probe.getIdentifier());
            // Delivery to the probe's own id returns true, which is reported as not broken.
            return !delivered;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            LOG.log(Level.WARNING, "[RPSLS] não foi possível testar o núcleo; assumindo que está ok", e);
            // Any reflection, runtime or linkage failure, such as a renamed private field, is
            // logged and reported as not broken.
            return false;
        }
    }

    public static void startReader(TcpConnection conn,
                                   BiConsumer<TcpConnection, byte[]> onBytes,
                                   Consumer<TcpConnection> onClosed) {
        Method receive;
        try {
            receive = TcpConnection.class.getDeclaredMethod("receive");
            receive.setAccessible(true);
        } catch (ReflectiveOperationException e) {
            LOG.log(Level.SEVERE, "[RPSLS] não foi possível ler a conexão privada", e);
            // Without access to receive, no thread starts and neither callback is invoked.
            return;
        }

        Thread t = new Thread(() -> {
            while (!conn.isClosed()) {
                try {
                    onBytes.accept(conn, (byte[]) receive.invoke(conn));
                } catch (InvocationTargetException ite) {
                    if (ite.getCause() instanceof SocketTimeoutException) {
                        // A read timeout only retries, and the loop keeps reading while the
                        // connection is open.
                        continue;
                    }
                    // An IOException cause ends the loop without logging, while any other cause is
                    // logged first.
                    if (!(ite.getCause() instanceof IOException)) {
                        LOG.log(Level.WARNING, "[RPSLS] erro lendo a conexão", ite.getCause());
                    }
                    break;
                } catch (IllegalAccessException iae) {
                    break;
                }
            }
            // Runs once after the loop, whichever way the loop ended.
            onClosed.accept(conn);
        }, "rpsls-reader-" + conn.getAddress().getHostAddress());
        // Daemon, so a reader blocked in receive does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }
}
