/*
 * Stand-in for the Cylero host (not the host itself): puts a plugin's menus into the host window's
 * menu bar, under the menu named by their category. A unicast menu becomes a submenu with one item
 * per listed user, a multicast submenu a submenu of its items, and an action an item.
 */
package cylero.control;

import java.awt.Component;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import cylero.models.Menus.Menu;
import cylero.models.Menus.MenuCategory;
import cylero.models.Menus.MulticastMenus.MulticastActionMenu;
import cylero.models.Menus.MulticastMenus.MulticastMenu;
import cylero.models.Menus.MulticastMenus.MulticastSubMenu;
import cylero.models.Menus.UnicastMenus.UnicastActionMenu;
import cylero.models.User;

public class GuiManager {

    private final JMenuBar menuBar;
    private final List<User> users;

    public GuiManager(JMenuBar menuBar, List<User> users) {
        this.menuBar = menuBar;
        this.users = users;
    }

    public void createMenu(MenuCategory category, Menu menu) {
        SwingUtilities.invokeLater(() -> {
            category(category).add(item(menu));
            menuBar.revalidate();
        });
    }

    private JMenu category(MenuCategory category) {
        for (Component c : menuBar.getComponents()) {
            if (c instanceof JMenu m && m.getText().equals(category.name())) {
                return m;
            }
        }
        return menuBar.add(new JMenu(category.name()));
    }

    private JMenuItem item(Menu menu) {
        if (menu instanceof UnicastActionMenu unicast) {
            JMenu perUser = new JMenu(unicast.getText());
            for (User user : users) {
                perUser.add(action(user.getUserName(), () -> unicast.onClick(user)));
            }
            return perUser;
        }
        if (menu instanceof MulticastSubMenu sub) {
            JMenu items = new JMenu(sub.getText());
            for (MulticastMenu child : sub.getMenus()) {
                items.add(item(child));
            }
            return items;
        }
        return action(menu.getText(), ((MulticastActionMenu) menu)::onClick);
    }

    private static JMenuItem action(String text, Runnable onClick) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(e -> onClick.run());
        return item;
    }
}
