/*
 * Stand-in for Play services' wearable data layer (com.google.android.gms.wearable), which no
 * registry serves: the one device of this process, the node that both the phone part and the watch part see.
 */
package com.google.android.gms.wearable;

public class Node {
    private final String id;

    Node(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** The in-process link is direct, never through the cloud. */
    public boolean isNearby() {
        return true;
    }
}
