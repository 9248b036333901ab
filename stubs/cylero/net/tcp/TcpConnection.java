/*
 * Stand-in for the Cylero host (not the host itself): one TCP connection carrying frames, each a
 * 4-byte length followed by that many bytes.
 */
package cylero.net.tcp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public class TcpConnection {

    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;

    public TcpConnection(Socket socket) throws IOException {
        this.socket = socket;
        this.in = new DataInputStream(socket.getInputStream());
        this.out = new DataOutputStream(socket.getOutputStream());
    }

    /** Writes one frame. */
    public synchronized void send(byte[] bytes) throws IOException {
        out.writeInt(bytes.length);
        out.write(bytes);
        out.flush();
    }

    /** Blocks until one whole frame has arrived; an IOException when the connection has ended. */
    public byte[] receive() throws IOException {
        byte[] frame = new byte[in.readInt()];
        in.readFully(frame);
        return frame;
    }

    /** The address of the other end. */
    public InetAddress getAddress() {
        return socket.getInetAddress();
    }

    public boolean isClosed() {
        return socket.isClosed();
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
            /* already gone */
        }
    }
}
