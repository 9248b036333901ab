/*
 * Receives the session's notifications. For most events onStateChanged fires first with the new
 * state and the specific callback follows, e.g. onRoundStarted after CHOOSING, onRoundResult after
 * RESULT, onFinished after FINISHED.
 */
package cylero.rpsls.game;

/**
 * Callbacks da {@link GameSession} para a UI. Todos acontecem com o estado já atualizado e
 * chamados de forma síncrona, <em>dentro</em> do lock da sessão — e quem chama pode estar em
 * qualquer thread, então a implementação deve despachar para a thread de UI.
 *
 * <p>Método default vazio: implemente só o que importar.
 */
public interface GameListener {
    default void onInvited(String peerName) {}

    default void onRoundStarted(int round) {}

    /** O prazo de escolha acabou: a sessão sorteou a jogada pelo dono. */
    default void onAutoChosen(Move move) {}

    /** O adversário já se comprometeu com a jogada. */
    default void onPeerCommitted() {}

    /**
     * Called right after the switch to RESULT, with the score already counting this round.
     */
    default void onRoundResult(RoundResult result) {}

    /**
     * Called before the session finishes or starts the next round in response to that answer.
     */
    default void onPeerRematch(boolean yes) {}

    /**
     * Partida encerrada. {@code byPeer} indica de onde veio o fim: {@code false} = encerrado por
     * uma ação local, timeout ou erro de protocolo; {@code true} = adversário saiu, recusou ou
     * desconectou.
     */
    default void onFinished(String reason, boolean byPeer) {}

    /** Toda mudança de estado (útil para a UI reagir aos timeouts). */
    default void onStateChanged(GameSession.State state) {}
}
