/*
 * Decides rounds and phrases them. A static table maps each winning move to the moves it beats,
 * with a verb. play computes the outcome from enum ordinals alone. explain uses play's outcome to
 * look up the verb from the winner's side, so the table and the ordinal order must agree.
 */
package cylero.rpsls.game;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Lógica pura do jogo (sem Android). Cada jogada derrota exatamente duas outras; a tabela guarda
 * o verbo de cada vitória para o placar/UI.
 */
public final class Rules {
    /** VERBS[vencedor][perdedor] = verbo. */
    private static final Map<Move, Map<Move, String>> VERBS = new EnumMap<>(Move.class);

    private Rules() {}

    static {
        // As 10 setas do RPSLS (5 jogadas × 2 derrotas cada).
        verb(Move.TESOURA, "corta",     Move.PAPEL);
        verb(Move.PAPEL,   "cobre",     Move.PEDRA);
        verb(Move.PEDRA,   "esmaga",    Move.LAGARTO);
        verb(Move.LAGARTO, "envenena",  Move.SPOCK);
        verb(Move.SPOCK,   "esmaga",    Move.TESOURA);
        verb(Move.TESOURA, "decapita",  Move.LAGARTO);
        verb(Move.LAGARTO, "come",      Move.PAPEL);
        verb(Move.PAPEL,   "refuta",    Move.SPOCK);
        verb(Move.SPOCK,   "vaporiza",  Move.PEDRA);
        verb(Move.PEDRA,   "quebra",    Move.TESOURA);
    }

    private static void verb(Move winner, String verb, Move loser) {
        VERBS.computeIfAbsent(winner, k -> new EnumMap<>(Move.class)).put(loser, verb);
    }

    /** As 10 regras do jogo, uma frase por seta vencedor → perdedor. */
    public static List<String> all() {
        // Walks the same ten pairs as the static block, so the list keeps that order rather than
        // EnumMap's key order.
        List<String> out = new ArrayList<>();
        // Mesma ordem da tabela de verbos.
        Move[][] order = {
            {Move.TESOURA, Move.PAPEL},
            {Move.PAPEL,   Move.PEDRA},
            {Move.PEDRA,   Move.LAGARTO},
            {Move.LAGARTO, Move.SPOCK},
            {Move.SPOCK,   Move.TESOURA},
            {Move.TESOURA, Move.LAGARTO},
            {Move.LAGARTO, Move.PAPEL},
            {Move.PAPEL,   Move.SPOCK},
            {Move.SPOCK,   Move.PEDRA},
            {Move.PEDRA,   Move.TESOURA},
        };
        for (Move[] win : order) {
            out.add(explain(win[0], win[1]));
        }
        return out;
    }

    /** Resultado para o jogador com {@code mine}, dado que o oponente jogou {@code theirs}. */
    public static Outcome play(Move mine, Move theirs) {
        // floorMod keeps diff in 0..n-1 even when the subtraction is negative: with five moves,
        // mine ordinal 0 and theirs ordinal 3 give floorMod(-3, 5) = 2.
        int diff = Math.floorMod(mine.ordinal() - theirs.ordinal(), Move.values().length);
        if (diff == 0) return Outcome.DRAW;
        // A move wins when it sits one or two places after the opponent in Move's declaration
        // order, wrapping around, and loses otherwise.
        return (diff == 1 || diff == 2) ? Outcome.WIN : Outcome.LOSE;
    }

    /** Frase da rodada, a partir da perspectiva do vencedor. */
    public static String explain(Move a, Move b) {
        return switch (play(a, b)) {
            case DRAW -> a.label() + " e " + b.label() + ": empate";
            case WIN -> a.label() + " " + VERBS.get(a).get(b) + " " + b.label();
            // On a loss the roles swap so the sentence starts with the winner, e.g. explain(PEDRA,
            // PAPEL) reads PAPEL's entry.
            case LOSE -> b.label() + " " + VERBS.get(b).get(a) + " " + a.label();
        };
    }
}
