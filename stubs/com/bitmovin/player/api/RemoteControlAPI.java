// Stand-in for the player library's remote control (cast) API (not served by any registry): written from its callers.
package com.bitmovin.player.api;

/**
 * Casting to a Google Cast receiver. Declared in Java so Kotlin callers may read
 * {@code isCasting()} as a property.
 */
public interface RemoteControlAPI {
    void castStop();

    void castVideo();

    boolean isCastAvailable();

    boolean isCasting();
}
