// Stand-in for the player library's UserInterfaceAPI (not served by any registry): written from its callers.
package com.bitmovin.player.api;

import com.bitmovin.player.api.event.EventHandler;
import com.bitmovin.player.ui.CustomMessageHandler;

/**
 * What a player view offers: fullscreen, picture-in-picture, poster, UI visibility and its player.
 */
public interface UserInterfaceAPI<T> extends EventHandler {
    void enterFullscreen();

    void exitFullscreen();

    boolean isFullscreen();

    void enterPictureInPicture();

    void exitPictureInPicture();

    boolean isPictureInPicture();

    boolean isPictureInPictureAvailable();

    boolean isUiVisible();

    void setUiVisible(boolean isUiVisible);

    void setCustomMessageHandler(CustomMessageHandler customMessageHandler);

    void setPosterImage(String fileName, boolean persistent);

    T getPlayer();

    void setPlayer(T player);
}
