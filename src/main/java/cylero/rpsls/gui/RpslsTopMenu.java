/*
 * Adds an RPSLS submenu with two entries. One asks for an opponent's address and hands it to the
 * plugin to start a challenge. The other shows a dialog listing this machine's IPv4 addresses.
 * Each entry is built by action, which wraps a label and a Runnable in an anonymous
 * MulticastActionMenu, and localAddresses is public so other code can list the same addresses.
 */
package cylero.rpsls.gui;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;

import cylero.models.Menus.MulticastMenus.MulticastActionMenu;
import cylero.models.Menus.MulticastMenus.MulticastMenu;
import cylero.models.Menus.MulticastMenus.MulticastSubMenu;
import cylero.rpsls.plugin.RpslsPlugin;

/** The RPSLS menu under Jogos. */
public class RpslsTopMenu extends MulticastSubMenu {

    private final RpslsPlugin plugin;

    public RpslsTopMenu(RpslsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getText() {
        return "RPSLS";
    }

    @Override
    public List<MulticastMenu> getMenus() {
        // A new immutable list is built on every call, so each call yields fresh menu items.
        return List.of(
                action("Desafiar por IP...", this::challengeByIp),
                action("Meus endereços IP", RpslsTopMenu::showMyAddresses));
    }

    private void challengeByIp() {
        String ip = JOptionPane.showInputDialog(null,
                "IP do adversário (ele vê em Jogos → RPSLS → Meus endereços IP):",
                "Desafiar por IP", JOptionPane.QUESTION_MESSAGE);
        // A cancelled dialog returns null and is ignored, as is empty or whitespace-only input.
        if (ip == null || ip.isBlank()) {
            return;
        }
        // The trimmed address is used both as the target and as the display name.
        plugin.challengeAddress(ip.trim(), ip.trim());
    }

    private static void showMyAddresses() {
        List<String> lines = localAddresses();
        // When no address is found, the user is asked to check the connection instead of being
        // shown an empty list.
        String text = lines.isEmpty()
                ? "Nenhum endereço de rede encontrado. Você está conectado ao Wi‑Fi?"
                : "Endereços desta máquina:\n\n" + String.join("\n", lines);
        JOptionPane.showMessageDialog(null, text, "Meus endereços IP", JOptionPane.INFORMATION_MESSAGE);
    }

    /** IPv4 addresses of the real (non-virtual, non-loopback) interfaces. */
    public static List<String> localAddresses() {
        List<String> out = new ArrayList<>();
        try {
            for (NetworkInterface iface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // skip loopback, down and the virtual bridges (docker, VirtualBox, VMware…)
                if (!iface.isUp() || iface.isLoopback() || iface.isVirtual()) {
                    continue;
                }
                String name = iface.getName();
                // isVirtual only reports subinterfaces, so container and hypervisor bridges are
                // also filtered out by name prefix.
                if (name.startsWith("docker") || name.startsWith("br-") || name.startsWith("veth")
                        || name.startsWith("vbox") || name.startsWith("vmnet")) {
                    continue;
                }
                for (InetAddress addr : Collections.list(iface.getInetAddresses())) {
                    if (addr instanceof Inet4Address) {
                        // Only IPv4 addresses are kept, each shown as the address followed by
                        // three spaces and the interface's display name in parentheses.
                        out.add(addr.getHostAddress() + "   (" + iface.getDisplayName() + ")");
                    }
                }
            }
        } catch (SocketException ignored) {
            /* no network interfaces available */
        }
        return out;
    }

    /**
     * The label is fixed when the item is created, and the Runnable runs again on every click.
     */
    private static MulticastActionMenu action(String text, Runnable onClick) {
        return new MulticastActionMenu() {
            @Override
            public String getText() {
                return text;
            }

            @Override
            public void onClick() {
                onClick.run();
            }
        };
    }
}
