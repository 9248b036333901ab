/*
 * Checks that a hash from Commitment.hash opens only with the exact session id, round, move and
 * nonce it was made from, and that verify answers false, not an exception, when the hash, move or
 * nonce is null.
 */
package cylero.rpsls.game;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CommitmentTest {

    @Test
    void aRevealOpensItsOwnCommitAndNothingElse() {
        String nonce = Commitment.newNonce();
        String hash = Commitment.hash("s1", 2, Move.LAGARTO, nonce);

        assertTrue(Commitment.verify(hash, "s1", 2, Move.LAGARTO, nonce));
        assertFalse(Commitment.verify(hash, "s1", 2, Move.SPOCK, nonce));
        // A second call to newNonce serves as a different nonce, so this line relies on two calls
        // giving different values.
        assertFalse(Commitment.verify(hash, "s1", 2, Move.LAGARTO, Commitment.newNonce()));
        assertFalse(Commitment.verify(hash, "s1", 3, Move.LAGARTO, nonce));
        assertFalse(Commitment.verify(hash, "s2", 2, Move.LAGARTO, nonce));
        assertFalse(Commitment.verify(null, "s1", 2, Move.LAGARTO, nonce));
        assertFalse(Commitment.verify(hash, "s1", 2, null, nonce));
        assertFalse(Commitment.verify(hash, "s1", 2, Move.LAGARTO, null));
    }
}
