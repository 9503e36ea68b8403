/*
 * Stand-in for a Google Tag Manager v3 container: it holds only its id.
 */
package com.google.tagmanager;

public class Container {
    private final String containerId;

    Container(String containerId) {
        this.containerId = containerId;
    }

    public String getContainerId() {
        return containerId;
    }
}
