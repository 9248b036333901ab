/*
 * Tests two parts of PrivateConnectionFix. coreIsBroken is judged with a real RpslsPlugin and with
 * an anonymous plugin whose id nothing claims. startReader is run over a real TCP pair on the
 * loopback address and must deliver each frame in order and then report the end exactly once.
 */
package cylero.rpsls.host;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.junit.jupiter.api.Test;

import cylero.models.Plugin;
import cylero.net.tcp.TcpConnection;
import cylero.rpsls.plugin.RpslsPlugin;

class PrivateConnectionFixTest {

    @Test
    void aCoreThatHandsTheConnectionOnIsCorrectAndOneThatCannotIsBroken() {
        // With RpslsPlugin the core hands the connection on, so coreIsBroken gives false; the
        // anonymous plugin's id is taken by nothing, so it gives true.
        assertFalse(PrivateConnectionFix.coreIsBroken(new RpslsPlugin()));
        assertTrue(PrivateConnectionFix.coreIsBroken(new Plugin() {
            @Override
            public String getIdentifier() {
                return "nobody.takes.it";
            }

            @Override public String getName() { return "probe"; }
            @Override public String getVersion() { return "0"; }
            @Override public String getAuthor() { return "ninguém"; }
        }));
    }

    @Test
    void theOwnReaderFeedsEachFrameAndThenTheEnd() throws Exception {
        // Port 0 lets the system pick a free port; the backlog is one, on the loopback address
        // only.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Connecting before accept works because the listen backlog holds the connection;
            // accept then returns the server's end.
            TcpConnection peer = new TcpConnection(new Socket(server.getInetAddress(), server.getLocalPort()));
            TcpConnection mine = new TcpConnection(server.accept());
            BlockingQueue<String> frames = new ArrayBlockingQueue<>(4);
            BlockingQueue<TcpConnection> closed = new ArrayBlockingQueue<>(1);

            // Frames are collected as UTF-8 text, and the end of the stream puts the connection
            // into closed.
            PrivateConnectionFix.startReader(mine, (c, bytes) -> frames.add(new String(bytes, UTF_8)), closed::add);
            peer.send("um".getBytes(UTF_8));
            peer.send("dois".getBytes(UTF_8));
            // Closing straight after two sends: both frames must still arrive before the end is
            // reported.
            peer.close();

            assertEquals("um", frames.poll(5, SECONDS));
            assertEquals("dois", frames.poll(5, SECONDS));
            assertSame(mine, closed.poll(5, SECONDS));
            // The close produced no extra frame.
            assertTrue(frames.isEmpty());
        }
    }
}
