package cylero.rpsls.game;

/**
 * Resultado de uma rodada revelada. Carrega as duas jogadas + placar acumulado para a UI exibir.
 */
public record RoundResult(
        int round, Move myMove, Move peerMove, Outcome outcome, String explanation, Score score) {}
