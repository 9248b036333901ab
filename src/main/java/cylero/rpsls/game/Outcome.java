package cylero.rpsls.game;

/** Resultado de uma rodada do ponto de vista do jogador local. */
public enum Outcome { WIN, LOSE, DRAW }
