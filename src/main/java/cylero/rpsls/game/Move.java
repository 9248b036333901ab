/*
 * The five moves. Rules.play decides by ordinal (a move beats the one and the two declared before
 * it, wrapping), so this order must agree with the verb table in Rules.
 */
package cylero.rpsls.game;

/** As cinco jogadas, na ordem do círculo do RPSLS. */
public enum Move {
    PEDRA("Pedra"),
    SPOCK("Spock"),
    PAPEL("Papel"),
    LAGARTO("Lagarto"),
    TESOURA("Tesoura");

    private final String label;

    Move(String label) {
        this.label = label;
    }

    /** Nome da jogada para a UI. */
    public String label() {
        return label;
    }
}
