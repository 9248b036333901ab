/*
 * Maps each session state to how long it may last before the external timer calls onTimeout with
 * that state and round.
 */
package cylero.rpsls.game;

/**
 * Limites de cada fase da partida.
 *
 * <p>O timer que chama {@link GameSession#onTimeout} fica fora desta classe: a cada nova entrada
 * em um estado de espera, agenda-se {@code onTimeout(estado, round)} após {@link #forState}. O
 * {@code round} do callback permite descartar timeouts tardios.
 */
public final class Timeouts {
    /**
     * Holds only constants and a static lookup, so it is never instantiated.
     */
    private Timeouts() {}

    /** Countdown antes do duelo. */
    public static final long COUNTDOWN_MS = 3_000;

    /** Tempo para escolher a jogada. Estourou, a jogada é sorteada. */
    public static final long CHOICE_MS = 10_000;

    /** Tempo para o opositor aceitar o convite. */
    public static final long INVITE_MS = 30_000;

    /** Tempo para o opositor travar a jogada. */
    public static final long PEER_COMMIT_MS = 23_000;

    /** Tempo para o REVEAL chegar após o opositor estar comprometido. */
    public static final long PEER_REVEAL_MS = 10_000;

    /** Tempo para decidir a revanche após ver o resultado. */
    public static final long REMATCH_MS = 60_000;

    /** Tempo para o opositor decidir a revanche depois de você já ter decidido. */
    public static final long PEER_REMATCH_MS = 70_000;

    /**
     * Prazo da fase que acabou de começar, ou {@code 0} para estados sem timer
     * (IDLE/FINISHED).
     */
    public static long forState(GameSession.State state) {
        return switch (state) {
            // Inviter and invitee share the same 30000 ms limit.
            case INVITING, INVITED -> INVITE_MS;
            // The choice window also covers the countdown: 3000 + 10000 = 13000 ms from entering
            // CHOOSING.
            case CHOOSING -> COUNTDOWN_MS + CHOICE_MS;
            case WAITING_COMMIT -> PEER_COMMIT_MS;
            case WAITING_REVEAL -> PEER_REVEAL_MS;
            case RESULT -> REMATCH_MS;
            case REMATCH_WAIT -> PEER_REMATCH_MS;
            // Zero means no timer. The switch has no default, so adding a State without a case
            // here fails to compile.
            case IDLE, FINISHED -> 0;
        };
    }
}
