/*
 * Stand-in for the Cylero host (not the host itself): a plugin the host has loaded, with the class
 * loader it came from.
 */
package cylero.control.plugins;

import cylero.models.Plugin;

public record LoadedPlugin(Plugin plugin, ClassLoader classLoader) {
}
