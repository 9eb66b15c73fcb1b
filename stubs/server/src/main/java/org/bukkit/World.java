// Stand-in for the Bukkit API (no Bukkit API is served here): a world is only its name; the server
// makes one World per name.
package org.bukkit;

public class World {
    private final String name;

    World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
