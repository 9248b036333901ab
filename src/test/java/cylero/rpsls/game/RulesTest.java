/*
 * Checks Rules against a hand-written list of the ten winning pairs. Every ordered pair of moves
 * must give the expected outcome, and its explanation must start with the winner's label and never
 * contain the text null. Rules.all must give ten distinct sentences.
 */
package cylero.rpsls.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class RulesTest {

    /** The ten arrows of the game, winner first. */
    private static final Set<String> BEATS = Set.of(
            "TESOURA>PAPEL", "PAPEL>PEDRA", "PEDRA>LAGARTO", "LAGARTO>SPOCK", "SPOCK>TESOURA",
            "TESOURA>LAGARTO", "LAGARTO>PAPEL", "PAPEL>SPOCK", "SPOCK>PEDRA", "PEDRA>TESOURA");

    @Test
    void everyPairAgreesWithTheVerbTable() {
        for (Move a : Move.values()) {
            for (Move b : Move.values()) {
                String sentence = Rules.explain(a, b);
                // The same move draws; otherwise a>b in BEATS means a wins and its absence means b
                // wins, which holds because each unordered pair of different moves appears exactly
                // once in the ten.
                Outcome expected = a == b ? Outcome.DRAW
                        : BEATS.contains(a + ">" + b) ? Outcome.WIN : Outcome.LOSE;
                assertEquals(expected, Rules.play(a, b), a + " x " + b);
                assertFalse(sentence.contains("null"), sentence);
                // On a draw the winner is a itself, so the draw sentence must start with the
                // move's own label, as in Spock e Spock: empate.
                Move winner = expected == Outcome.LOSE ? b : a;
                assertTrue(sentence.startsWith(winner.label() + " "), sentence);
            }
        }
        // The winner comes first even as the second argument: PEDRA against PAPEL reads Papel
        // cobre Pedra.
        assertEquals("Papel cobre Pedra", Rules.explain(Move.PEDRA, Move.PAPEL));
        assertEquals("Spock e Spock: empate", Rules.explain(Move.SPOCK, Move.SPOCK));
    }

    @Test
    void allGivesTheTenRules() {
        List<String> all = Rules.all();
        assertEquals(10, all.size());
        assertEquals(10, new HashSet<>(all).size());
        assertTrue(all.contains("Lagarto envenena Spock"), all.toString());
    }
}
