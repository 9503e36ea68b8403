/*
 * Stand-in for Google Tag Manager v3's ContainerOpener: there is no server to load a container
 * from, so the notifier gets an empty container at once.
 */
package com.google.tagmanager;

public class ContainerOpener {

    public enum OpenType {PREFER_NON_DEFAULT, PREFER_FRESH}

    public interface Notifier {
        void containerAvailable(Container container);
    }

    public static void openContainer(TagManager tagManager, String containerId, OpenType openType,
                                     Long timeoutMillis, Notifier notifier) {
        // openType and timeoutMillis are ignored.
        if (notifier != null) notifier.containerAvailable(new Container(containerId));
    }
}
