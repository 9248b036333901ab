/*
 * Stand-in for the Cylero host (not the host itself): a user in the host's list, by name and
 * address. The stand-in's start takes the list from its arguments.
 */
package cylero.models;

import java.net.InetAddress;

public class User {

    private final String userName;
    private final InetAddress address;

    public User(String userName, InetAddress address) {
        this.userName = userName;
        this.address = address;
    }

    public String getUserName() {
        return userName;
    }

    public InetAddress getAddress() {
        return address;
    }
}
