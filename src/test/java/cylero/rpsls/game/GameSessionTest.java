/*
 * Plays two GameSession objects against each other with no network: each side's send function
 * appends to its own queue, and Duel.pump hands queued messages to the other session until both
 * queues are empty. The tests cover how a refused rematch ends both sides, a reveal that does not
 * open its commit, a message in the wrong state, timeouts while choosing, waiting and inviting, a
 * timer left over from an earlier round, and a lost connection. Listener calls are recorded as
 * strings, so the last reason and the side that caused it can be compared directly.
 */
package cylero.rpsls.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.jupiter.api.Test;

import cylero.rpsls.game.GameSession.Role;
import cylero.rpsls.game.GameSession.State;
import cylero.rpsls.net.RpslsMessage;

class GameSessionTest {

    /** One side of a match: its session, what it sent and what its listener heard. */
    private static final class Side implements GameListener {
        /**
         * A deque so tests can poll the first message sent and peek at the last one, which after a
         * failure is the BYE.
         */
        final Deque<RpslsMessage> sent = new ArrayDeque<>();
        final List<String> heard = new ArrayList<>();
        final GameSession session;

        Side(Role role, String name) {
            // sent::add is the session's outgoing channel and the Side itself is its listener, so
            // nothing reaches the other session until pump or the test delivers it.
            session = new GameSession(role, name, sent::add, this);
        }

        @Override
        public void onAutoChosen(Move move) {
            heard.add("auto " + move);
        }

        @Override
        public void onFinished(String reason, boolean byPeer) {
            // The local or peer prefix records which side ended the match, and the tests compare
            // it together with the reason text.
            heard.add((byPeer ? "peer: " : "local: ") + reason);
        }

        String last() {
            return heard.get(heard.size() - 1);
        }
    }

    /** Ana invites Bia; pump delivers what both sent, in order, until nothing is in flight. */
    private static final class Duel {
        final Side ana = new Side(Role.INVITER, "Ana");
        final Side bia = new Side(Role.INVITEE, "Bia");

        void pump() {
            // Each pass delivers at most one message from each side, so replies produced during a
            // delivery are picked up on a later pass; the loop ends only when both queues are
            // empty.
            while (!ana.sent.isEmpty() || !bia.sent.isEmpty()) {
                if (!ana.sent.isEmpty()) bia.session.onMessage(ana.sent.poll());
                if (!bia.sent.isEmpty()) ana.session.onMessage(bia.sent.poll());
            }
        }

        /**
         * Invite, deliver, accept, deliver: afterwards both sessions are in round one and ready
         * for choose.
         */
        Duel inRoundOne() {
            ana.session.invite();
            pump();
            bia.session.accept();
            pump();
            return this;
        }

        /**
         * Both sides choose before anything is delivered, so the two commits cross in flight.
         */
        Duel played(Move anaMove, Move biaMove) {
            ana.session.choose(anaMove);
            bia.session.choose(biaMove);
            pump();
            return this;
        }
    }

    /**
     * A fresh Duel for every test, because JUnit creates a new test instance for each test method
     * by default.
     */
    private final Duel duel = new Duel();
    private final Side ana = duel.ana;
    private final Side bia = duel.bia;

    @Test
    void rematchNoFromEitherSideEndsBoth() {
        duel.inRoundOne().played(Move.PAPEL, Move.PEDRA);
        // Bia says yes first; Ana's later no must still end both sides, and Bia must be told the
        // refusal came from the peer.
        bia.session.rematch(true);
        duel.pump();
        ana.session.rematch(false);
        duel.pump();
        assertEquals("local: Você encerrou a partida", ana.last());
        assertEquals("peer: Ana não quis jogar de novo", bia.last());

        // The mirror case, where the invitee refuses; it also shows that a drawn round reaches the
        // rematch question.
        Duel other = new Duel().inRoundOne().played(Move.SPOCK, Move.SPOCK);
        other.bia.session.rematch(false);
        other.pump();
        assertEquals("peer: Bia não quis jogar de novo", other.ana.last());
        assertEquals(State.FINISHED, other.ana.session.getState());
    }

    @Test
    void aRevealThatDoesNotOpenItsCommitEndsWithAProtocolError() {
        duel.inRoundOne();
        ana.session.choose(Move.PAPEL);
        // Messages are delivered by hand here, so Bia's reveal can be swapped before Ana sees it.
        bia.session.onMessage(ana.sent.poll());
        bia.session.choose(Move.PEDRA);
        ana.session.onMessage(bia.sent.poll()); // Bia's COMMIT: Ana reveals and waits
        // Bia's honest REVEAL is taken off the queue and replaced by one with the same nonce but
        // TESOURA, so the hash Ana holds no longer opens.
        RpslsMessage honest = bia.sent.poll();
        ana.session.onMessage(RpslsMessage.reveal(honest.getSessionId(), 1, Move.TESOURA, honest.getNonce()));

        assertEquals("local: Erro de protocolo: REVEAL não confere com o COMMIT (jogada alterada?)",
                ana.last());
        // The BYE is the last thing Ana sent, after her own reveal.
        RpslsMessage bye = ana.sent.peekLast();
        assertEquals(RpslsMessage.Type.BYE, bye.getType());
        assertTrue(bye.getReason().startsWith("erro de protocolo: "), bye.getReason());
    }

    @Test
    void aMessageOutOfItsStateEndsWithAProtocolError() {
        ana.session.invite();
        String id = ana.session.getSessionId();
        // A COMMIT while the invite is still unanswered does not fit INVITING; the session ends
        // itself and sends the same text, starting in lower case, as the BYE reason.
        ana.session.onMessage(RpslsMessage.commit(id, 1, "abc"));

        assertEquals("local: Erro de protocolo: COMMIT inesperado no estado INVITING", ana.last());
        assertEquals("erro de protocolo: COMMIT inesperado no estado INVITING",
                ana.sent.peekLast().getReason());
    }

    @Test
    void theChoosingTimeoutCommitsARandomMoveThatStillPlays() {
        duel.inRoundOne();
        // Fires the choosing timer for round one; the session picks a move on its own, reports it
        // as auto and commits it as if the user had chosen.
        ana.session.onTimeout(State.CHOOSING, 1);
        assertTrue(ana.last().startsWith("auto "), ana.heard.toString());
        assertEquals(RpslsMessage.Type.COMMIT, ana.sent.peek().getType());

        bia.session.choose(Move.LAGARTO);
        duel.pump();
        assertEquals(State.RESULT, ana.session.getState());
        assertEquals(State.RESULT, bia.session.getState());
    }

    @Test
    void waitingTimeoutsEndTheMatchAndLateOnesDoNothing() {
        duel.inRoundOne().played(Move.PAPEL, Move.PEDRA);
        ana.session.rematch(true);
        bia.session.rematch(true);
        duel.pump();
        ana.session.onTimeout(State.CHOOSING, 1); // armed in round 1, fires in round 2
        // The timer carries its state and round, so one armed in round 1 does nothing in round 2:
        // the state stays the same and nothing is sent.
        assertEquals(State.CHOOSING, ana.session.getState());
        assertTrue(ana.sent.isEmpty());

        ana.session.choose(Move.SPOCK);
        // Drops Ana's COMMIT, so the next poll returns the BYE that the timeout sends.
        ana.sent.clear();
        ana.session.onTimeout(State.WAITING_COMMIT, 2);
        assertEquals("local: Bia não respondeu a tempo", ana.last());
        assertEquals("tempo esgotado", ana.sent.poll().getReason());

        Side unanswered = new Side(Role.INVITER, "Carol");
        unanswered.session.invite();
        unanswered.sent.clear();
        // The invite timer is fired here with round 0 and still ends the invitation.
        unanswered.session.onTimeout(State.INVITING, 0);
        assertTrue(unanswered.last().startsWith("local: Convite expirou: O adversário não respondeu."),
                unanswered.last());
        RpslsMessage bye = unanswered.sent.poll();
        assertEquals(RpslsMessage.Type.BYE, bye.getType());
        assertEquals("convite expirou", bye.getReason());
    }

    @Test
    void aLostConnectionFinishesByPeerWithoutSending() {
        duel.inRoundOne();
        // A dropped connection is blamed on the peer, and the session sends nothing.
        ana.session.onConnectionLost();
        assertEquals("peer: Conexão com o adversário perdida", ana.last());
        assertTrue(ana.sent.isEmpty());
    }
}
