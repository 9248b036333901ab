/*
 * A menu action that, when clicked for a given user, passes that user to the challenge call of the
 * plugin instance fixed at construction.
 */
package cylero.rpsls.gui;

import cylero.models.Menus.UnicastMenus.UnicastActionMenu;
import cylero.models.User;
import cylero.rpsls.plugin.RpslsPlugin;

/**
 * Acao de menu que desafia o usuario para o jogo.
 */
public class ChallengeMenu extends UnicastActionMenu {

    private final RpslsPlugin plugin;

    public ChallengeMenu(RpslsPlugin plugin) {
        this.plugin = plugin;
    }

    public String getText() {
        return "Desafiar para RPSLS";
    }

    public void onClick(User user) {
        plugin.challenge(user);
    }
}
