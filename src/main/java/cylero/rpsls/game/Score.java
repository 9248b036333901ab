/*
 * The running tally of a match from the local player's side. GameSession adds each round's
 * outcome and hands out copies, so a score already given to the UI never changes afterwards.
 */
package cylero.rpsls.game;

/** Placar acumulado da partida: vitórias, derrotas e empates do jogador local. */
public final class Score {
    private int wins;
    private int losses;
    private int draws;

    public void add(Outcome outcome) {
        switch (outcome) {
            case WIN -> wins++;
            case LOSE -> losses++;
            case DRAW -> draws++;
        }
    }

    public Score copy() {
        Score s = new Score();
        s.wins = wins;
        s.losses = losses;
        s.draws = draws;
        return s;
    }

    public int wins() { return wins; }

    public int losses() { return losses; }

    public int draws() { return draws; }
}
