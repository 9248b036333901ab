/*
 * Checks the byte form of RpslsMessage. A message from each factory must survive toByteArray and
 * fromBytes with all ten getters equal. A stream holding something else, a truncated message,
 * plain text or another serializable class must give null. Other records whether its readObject
 * ran, which shows whether a foreign class was ever built from the stream.
 */
package cylero.rpsls.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import cylero.rpsls.game.Move;

class RpslsMessageTest {

    @Test
    void bytesAndBackKeepEveryField() throws Exception {
        // One message per factory, which between them set the name, hash, move, nonce, accept flag
        // and reason.
        for (RpslsMessage sent : List.of(
                RpslsMessage.invite("s", "Ana"),
                RpslsMessage.commit("s", 2, "abc123"),
                RpslsMessage.reveal("s", 2, Move.SPOCK, "n0nce"),
                RpslsMessage.rematch("s", 2, true),
                RpslsMessage.bye("s", "fechou a janela"))) {
            RpslsMessage got = RpslsMessage.fromBytes(sent.toByteArray());
            // Compared as lists, so a failure shows which field differs.
            assertEquals(fields(sent), fields(got));
        }
    }

    @Test
    void foreignOrBrokenBytesGiveNull() throws Exception {
        ByteArrayOutputStream foreign = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(foreign)) {
            // A well-formed Java serialization stream whose object is a String.
            out.writeObject("RPSLS/1.0 INVITE");
        }
        ByteArrayOutputStream other = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(other)) {
            out.writeObject(new Other());
        }
        byte[] whole = RpslsMessage.invite("s", "Ana").toByteArray();

        assertNull(RpslsMessage.fromBytes(foreign.toByteArray()));
        // Half of a valid message, so the stream ends in the middle of the object.
        assertNull(RpslsMessage.fromBytes(Arrays.copyOf(whole, whole.length / 2)));
        // Raw text with no serialization stream header.
        assertNull(RpslsMessage.fromBytes("Cylero.RPSLS".getBytes()));
        assertNull(RpslsMessage.fromBytes(other.toByteArray()));
        // Other.read stays false only if fromBytes rejected the class before building it, not
        // merely after reading it.
        assertFalse(Other.read, "a class outside the RPSLS messages is never built");
    }

    /** Any other serializable class; notes when a stream builds one. */
    private static final class Other implements Serializable {
        /**
         * Static, so the flag outlives the object that set it.
         */
        static boolean read;

        /**
         * Java serialization calls this private hook while building an Other, so read turns true
         * only if an instance was really made from the stream.
         */
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            read = true;
        }
    }

    private static List<Object> fields(RpslsMessage m) {
        return Arrays.asList(m.getProtocol(), m.getType(), m.getSessionId(), m.getRound(),
                m.getSenderName(), m.getHash(), m.getMove(), m.getNonce(), m.isAccept(), m.getReason());
    }
}
