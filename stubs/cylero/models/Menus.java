/*
 * Stand-in for the Cylero host (not the host itself): the menus a plugin gives the host. A unicast
 * menu acts on one listed user, a multicast menu on no user in particular; GuiManager puts them
 * into the host window's menu bar.
 */
package cylero.models;

import java.util.List;

public final class Menus {

    private Menus() {
    }

    /** The host menu that a plugin's menu goes under. */
    public enum MenuCategory { Jogos }

    public abstract static class Menu {
        public abstract String getText();
    }

    public static final class UnicastMenus {

        private UnicastMenus() {
        }

        public abstract static class UnicastActionMenu extends Menu {
            public abstract void onClick(User user);
        }
    }

    public static final class MulticastMenus {

        private MulticastMenus() {
        }

        public abstract static class MulticastMenu extends Menu {
        }

        public abstract static class MulticastSubMenu extends MulticastMenu {
            public abstract List<MulticastMenu> getMenus();
        }

        public abstract static class MulticastActionMenu extends MulticastMenu {
            public abstract void onClick();
        }
    }
}
