/*
 * Builds and checks commit–reveal hashes for a move. newNonce supplies fresh random hex. hash
 * binds session, round, move name and nonce into one SHA-256 hex digest. verify recomputes that
 * digest from the revealed values and compares it with the stored one.
 */
package cylero.rpsls.game;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HexFormat;

/**
 * Commit–reveal: a jogada é comprometida como {@code SHA-256(sessionId|round|move|nonce)} com um
 * nonce aleatório. A nonce (e a jogada) só são reveladas depois que os dois lados já se
 * comprometeram, então ninguém consegue ver a jogada adversária antes de travar a própria.
 */
public final class Commitment {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final HexFormat HEX = HexFormat.of();

    private Commitment() {}

    /** Nonce aleatória (128 bits) em hex. */
    public static String newNonce() {
        // 16 random bytes give the 128-bit nonce, encoded as 32 hex characters.
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return HEX.formatHex(bytes);
    }

    public static String hash(String sessionId, int round, Move move, String nonce) {
        // The move enters by its enum name, not its ordinal, with '|' between the fields.
        String input = sessionId + "|" + round + "|" + move.name() + "|" + nonce;
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            return HEX.formatHex(sha.digest(input.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 indisponível", e);
        }
    }

    /** True se {@code nonce}+{@code move} abrem o commitment {@code expectedHash} na rodada dada. */
    public static boolean verify(String expectedHash, String sessionId, int round, Move move, String nonce) {
        // A null hash, move or nonce fails the check instead of reaching hash. The digest is
        // lowercase hex from HexFormat.of(), so an expected hash written in another case never
        // matches.
        if (expectedHash == null || move == null || nonce == null) return false;
        return MessageDigest.isEqual(
                expectedHash.getBytes(StandardCharsets.US_ASCII),
                hash(sessionId, round, move, nonce).getBytes(StandardCharsets.US_ASCII));
    }
}
