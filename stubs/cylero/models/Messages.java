/*
 * Stand-in for the Cylero host (not the host itself): the base of the messages that plugins send,
 * turned into bytes by Java serialization.
 */
package cylero.models;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class Messages {

    private Messages() {
    }

    public static class Message implements Serializable {

        private static final long serialVersionUID = 1L;

        /** The flag belongs to the host's own message handling, which this stand-in does not have. */
        protected Message(boolean flag) {
        }

        public byte[] toByteArray() throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(this);
            }
            return bytes.toByteArray();
        }
    }
}
