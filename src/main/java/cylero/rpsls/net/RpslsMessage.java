/*
 * Defines the serializable game message exchanged with the peer: a protocol tag, a type, a session
 * id and a round, plus optional fields that only some types fill. Each factory builds one type and
 * sets only its own fields, leaving the rest null or false. toString yields a shortened log line.
 * fromBytes turns received bytes back into a message through a filtered stream and maps every
 * failure or foreign object to null.
 */
package cylero.rpsls.net;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import cylero.models.Messages.Message;
import cylero.rpsls.game.Move;

public final class RpslsMessage extends Message {

    /**
     * Part of the serialized form: if a peer's class declares another value, reading its bytes
     * fails and fromBytes returns null.
     */
    private static final long serialVersionUID = 3L;

    /** Identificador deste protocolo, embutido em cada mensagem. */
    public static final String PROTOCOL = "RPSLS/1.0";

    /**
     * Enum constants serialize by name, so reordering them keeps peers compatible, but renaming
     * one makes its messages unreadable.
     */
    public enum Type { INVITE, ACCEPT, DECLINE, COMMIT, REVEAL, REMATCH, BYE }

    /**
     * Kept as an instance field rather than read from the constant alone, so the receiver can
     * check the sender's tag in fromBytes.
     */
    private final String protocol;
    private final Type type;

    private final String sessionId; // amarra a partida
    private final int round;        // 0 = fora de rodada; começa em 1

    // Campos opcionais — cada mensagem carrega só o que lhe cabe.
    private String senderName;  // INVITE, ACCEPT
    private String hash;        // COMMIT
    private Move move;          // REVEAL
    private String nonce;       // REVEAL
    private boolean accept;     // REMATCH
    private String reason;      // DECLINE, BYE

    /** Construtor base com os campos obrigatórios. */
    private RpslsMessage(Type type, String sessionId, int round) {
        super(false);
        this.protocol = PROTOCOL;
        this.type = type;
        this.sessionId = sessionId;
        this.round = round;
    }

    // ---- fábricas: uma por tipo, com a assinatura que faz sentido nele --------

    public static RpslsMessage invite(String sessionId, String senderName) {
        // INVITE, ACCEPT, DECLINE and BYE always carry round 0; only COMMIT, REVEAL and REMATCH
        // take a round from the caller.
        RpslsMessage m = new RpslsMessage(Type.INVITE, sessionId, 0);
        m.senderName = senderName;
        return m;
    }

    public static RpslsMessage accept(String sessionId, String senderName) {
        RpslsMessage m = new RpslsMessage(Type.ACCEPT, sessionId, 0);
        m.senderName = senderName;
        return m;
    }

    public static RpslsMessage decline(String sessionId, String reason) {
        RpslsMessage m = new RpslsMessage(Type.DECLINE, sessionId, 0);
        m.reason = reason;
        return m;
    }

    public static RpslsMessage commit(String sessionId, int round, String hash) {
        RpslsMessage m = new RpslsMessage(Type.COMMIT, sessionId, round);
        m.hash = hash;
        return m;
    }

    public static RpslsMessage reveal(String sessionId, int round, Move move, String nonce) {
        RpslsMessage m = new RpslsMessage(Type.REVEAL, sessionId, round);
        m.move = move;
        m.nonce = nonce;
        return m;
    }

    public static RpslsMessage rematch(String sessionId, int round, boolean accept) {
        RpslsMessage m = new RpslsMessage(Type.REMATCH, sessionId, round);
        m.accept = accept;
        return m;
    }

    public static RpslsMessage bye(String sessionId, String reason) {
        RpslsMessage m = new RpslsMessage(Type.BYE, sessionId, 0);
        m.reason = reason;
        return m;
    }

    // ---- leitores -------------------------------------------------------------

    public String getProtocol() {
        return protocol;
    }

    public Type getType() {
        return type;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getRound() {
        return round;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getHash() {
        return hash;
    }

    public Move getMove() {
        return move;
    }

    public String getNonce() {
        return nonce;
    }

    public boolean isAccept() {
        return accept;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {
        // Example: rematch("0123456789ab", 2, true) gives RPSLS/1.0 REMATCH session=01234567
        // round=2 Yep.
        StringBuilder sb = new StringBuilder(PROTOCOL).append(' ').append(type);
        if (sessionId != null) {
            // Math.min keeps the end index in range: a 5-character id prints whole, while a longer
            // one prints only its first 8 characters.
            sb.append(" session=").append(sessionId, 0, Math.min(8, sessionId.length()));
        }
        if (round > 0) {
            sb.append(" round=").append(round);
        }
        if (senderName != null) {
            sb.append(" from=").append(senderName);
        }
        if (hash != null) {
            // Hash and nonce are cut to 12 and 8 characters and always get an ellipsis, even when
            // nothing was cut.
            sb.append(" hash=").append(hash, 0, Math.min(12, hash.length())).append('…');
        }
        if (move != null) {
            sb.append(" move=").append(move);
        }
        if (nonce != null) {
            sb.append(" nonce=").append(nonce, 0, Math.min(8, nonce.length())).append('…');
        }
        // accept stays false on every other type, so it is printed only for REMATCH.
        if (type == Type.REMATCH) {
            sb.append(accept ? " Yep" : " Nope");
        }
        if (reason != null) {
            sb.append(" reason=\"").append(reason).append('"');
        }
        return sb.toString();
    }

    // ---- parse tolerante ------------------------------------------------------

    /**
     * Lê bytes como Message RPSLS, ou devolve {@code null} se não for inteiramente
     * legível com este classloader (envelope errado, referência a classe ausente
     * ou fora das mensagens RPSLS, ou protocolo diferente).
     */
    public static RpslsMessage fromBytes(byte[] bytes) {
        // The ObjectInputStream constructor already reads the stream header, so bytes that are not
        // a Java serialization stream fail here and yield null; the stream is closed on every
        // path.
        try (ObjectInputStream in = new PluginInput(new ByteArrayInputStream(bytes))) {
            Object o = in.readObject();
            // Objects of other types, and messages carrying another protocol tag, are dropped.
            if (o instanceof RpslsMessage m && PROTOCOL.equals(m.getProtocol())) {
                return m;
            }
            return null; // objeto de outro tipo
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    /** Resolve classes pelo classloader de RpslsMessage (ver fromBytes). */
    private static final class PluginInput extends ObjectInputStream {
        /** Só as classes de uma RpslsMessage; qualquer outra é recusada antes de ser criada. */
        private static final ObjectInputFilter ONLY_MESSAGES = ObjectInputFilter.Config.createFilter(
                "cylero.rpsls.net.RpslsMessage;cylero.rpsls.net.RpslsMessage$Type;cylero.rpsls.game.Move;"
                        + "cylero.models.Messages$Message;java.lang.Enum;!*");

        /**
         * The filter allows exactly the listed classes, and its final !* rejects any other class
         * before an instance is created; Enum and Message are listed because serialized enums and
         * the superclass bring their descriptors along.
         */
        PluginInput(InputStream in) throws IOException {
            super(in);
            // Set in the constructor, before any readObject call, so every class in the stream is
            // checked.
            setObjectInputFilter(ONLY_MESSAGES);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws ClassNotFoundException {
            // Looks classes up through the loader that loaded RpslsMessage, without running static
            // initializers, so the plugin's own classes resolve here.
            return Class.forName(desc.getName(), false, RpslsMessage.class.getClassLoader());
        }
    }
}
