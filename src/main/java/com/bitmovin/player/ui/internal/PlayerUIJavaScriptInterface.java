/*
 * Exposes player, VR, casting and window controls to JavaScript running in an Android WebView,
 * with each method forwarding to one of the four API objects handed in at construction. A WebView
 * bridge passes only primitives and strings, so richer values cross it as JSON text produced or
 * parsed by the shared JsonConverter. The class is also a PlayerUIListener, relaying the page's
 * ready and size callbacks to the listener given in the constructor. Thumbnail results take one
 * extra step that rewrites newline characters in file URIs before they are serialised.
 */
package com.bitmovin.player.ui.internal;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.bitmovin.player.api.PlayerAPI;
import com.bitmovin.player.api.RemoteControlAPI;
import com.bitmovin.player.api.UserInterfaceAPI;
import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.Thumbnail;
import com.bitmovin.player.config.vr.Vector3;
import com.bitmovin.player.config.vr.ViewingDirection;
import com.bitmovin.player.json.JsonConverter;
import com.bitmovin.player.ui.PlayerUIListener;
import com.bitmovin.player.util.u.e;
import com.bitmovin.player.util.u.f;

public class PlayerUIJavaScriptInterface implements PlayerUIListener {
    private PlayerAPI playerApi;
    private UserInterfaceAPI userInterfaceApi;
    private PlayerUIListener uiListener;
    private RemoteControlAPI remoteControlApi;

    /**
     * All four references are stored as given and dereferenced without null checks, so each one
     * must be non-null for the methods that use it.
     */
    public PlayerUIJavaScriptInterface(PlayerAPI playerApi, UserInterfaceAPI userInterfaceApi,
                                       PlayerUIListener uiListener, RemoteControlAPI remoteControlApi) {
        this.playerApi = playerApi;
        this.userInterfaceApi = userInterfaceApi;
        this.uiListener = uiListener;
        this.remoteControlApi = remoteControlApi;
    }

    @JavascriptInterface
    public void enterPictureInPicture() {
        userInterfaceApi.enterPictureInPicture();
    }

    @JavascriptInterface
    public boolean isPictureInPictureAvailable() {
        return userInterfaceApi.isPictureInPictureAvailable();
    }

    @JavascriptInterface
    public boolean isPictureInPicture() {
        return userInterfaceApi.isPictureInPicture();
    }

    @JavascriptInterface
    public void exitPictureInPicture() {
        userInterfaceApi.exitPictureInPicture();
    }

    @JavascriptInterface
    public void enterFullscreen() {
        userInterfaceApi.enterFullscreen();
    }

    @JavascriptInterface
    public boolean isFullscreen() {
        return userInterfaceApi.isFullscreen();
    }

    @JavascriptInterface
    public void exitFullscreen() {
        userInterfaceApi.exitFullscreen();
    }

    @Override
    @JavascriptInterface
    public void uiReady() {
        // Called by the page once its UI has loaded; nothing is handled here, the call goes
        // straight to the wrapped listener.
        uiListener.uiReady();
    }

    @Override
    @JavascriptInterface
    public void setUiSizes(double head, double bottom) {
        // Both sizes arrive as JavaScript numbers and are forwarded unchanged, with no unit
        // conversion on this side.
        uiListener.setUiSizes(head, bottom);
    }

    @JavascriptInterface
    public String getViewingDirection() {
        // The current direction is serialised to a JSON string, which the page has to parse back
        // into an object itself.
        return JsonConverter.getInstance().toJson(playerApi.getVr().getViewingDirection());
    }

    @JavascriptInterface
    public void setViewingDirection(String jsonViewingDirection) {
        // The page sends a JSON object that JsonConverter maps onto ViewingDirection, and the
        // parsed object is passed on without further checks.
        ViewingDirection viewingDirection = JsonConverter.getInstance().fromJson(jsonViewingDirection,
                ViewingDirection.class);
        playerApi.getVr().setViewingDirection(viewingDirection);
    }

    @JavascriptInterface
    public void moveViewingDirection(String jsonOffsetVector) {
        // The offset is parsed from JSON the same way as in setViewingDirection and then handed to
        // moveViewingDirection.
        Vector3 offsetVector = JsonConverter.getInstance().fromJson(jsonOffsetVector, Vector3.class);
        playerApi.getVr().moveViewingDirection(offsetVector);
    }

    @JavascriptInterface
    public void enableGyroscope() {
        // Enabling and disabling are two separate no-argument calls over one boolean setter, so
        // the script never has to pass a flag.
        playerApi.getVr().setGyroscopeEnabled(true);
    }

    @JavascriptInterface
    public void disableGyroscope() {
        playerApi.getVr().setGyroscopeEnabled(false);
    }

    @JavascriptInterface
    public boolean isGyroscopeEnabled() {
        return playerApi.getVr().isGyroscopeEnabled();
    }

    /**
     * The interval is given in milliseconds as a double and forwarded unchanged; the matching
     * getter reads back the value the VR API holds.
     */
    @JavascriptInterface
    public void setViewingDirectionChangeEventInterval(double intervalInMs) {
        playerApi.getVr().setViewingDirectionChangeEventInterval(intervalInMs);
    }

    @JavascriptInterface
    public double getViewingDirectionChangeEventInterval() {
        return playerApi.getVr().getViewingDirectionChangeEventInterval();
    }

    @JavascriptInterface
    public void setViewingDirectionChangeThreshold(double changeThreshold) {
        playerApi.getVr().setViewingDirectionChangeThreshold(changeThreshold);
    }

    @JavascriptInterface
    public double getViewingDirectionChangeThreshold() {
        return playerApi.getVr().getViewingDirectionChangeThreshold();
    }

    @JavascriptInterface
    public void setStereo(boolean enablePreviewHmdModeForVr) {
        // The script-side setStereo/getStereo pair maps onto setStereo and isStereo of the VR API.
        playerApi.getVr().setStereo(enablePreviewHmdModeForVr);
    }

    @JavascriptInterface
    public boolean getStereo() {
        return playerApi.getVr().isStereo();
    }

    @JavascriptInterface
    public double getCurrentTime() {
        return playerApi.getCurrentTime();
    }

    @JavascriptInterface
    public double getDuration() {
        return playerApi.getDuration();
    }

    @JavascriptInterface
    public boolean isPaused() {
        return playerApi.isPaused();
    }

    @JavascriptInterface
    public boolean isPlaying() {
        return playerApi.isPlaying();
    }

    @JavascriptInterface
    public double getMaxTimeShift() {
        return playerApi.getMaxTimeShift();
    }

    @JavascriptInterface
    public double getTimeShift() {
        return playerApi.getTimeShift();
    }

    @JavascriptInterface
    public boolean isLive() {
        return playerApi.isLive();
    }

    @JavascriptInterface
    public boolean isCastAvailable() {
        return remoteControlApi.isCastAvailable();
    }

    @JavascriptInterface
    public boolean isCasting() {
        return remoteControlApi.isCasting();
    }

    @JavascriptInterface
    public boolean isMuted() {
        return playerApi.isMuted();
    }

    @JavascriptInterface
    public void seek(double time) {
        // The time is passed to the player as given, with no clamping against getDuration here.
        playerApi.seek(time);
    }

    @JavascriptInterface
    public void timeShift(double offset) {
        playerApi.timeShift(offset);
    }

    @JavascriptInterface
    public void play() {
        playerApi.play();
    }

    @JavascriptInterface
    public void pause() {
        playerApi.pause();
    }

    @JavascriptInterface
    public void mute() {
        playerApi.mute();
    }

    @JavascriptInterface
    public void unmute() {
        playerApi.unmute();
    }

    @JavascriptInterface
    public void setVolume(int volume) {
        playerApi.setVolume(volume);
    }

    @JavascriptInterface
    public int getVolume() {
        return playerApi.getVolume();
    }

    @JavascriptInterface
    public String getAvailableAudio() {
        // Audio tracks, subtitles and qualities go out as JSON strings, but they are selected by a
        // plain id string in the setters.
        return JsonConverter.getInstance().toJson(playerApi.getAvailableAudio());
    }

    @JavascriptInterface
    public String getAudio() {
        return JsonConverter.getInstance().toJson(playerApi.getAudio());
    }

    @JavascriptInterface
    public void setAudio(String audioId) {
        playerApi.setAudio(audioId);
    }

    @JavascriptInterface
    public String getAvailableSubtitles() {
        return JsonConverter.getInstance().toJson(playerApi.getAvailableSubtitles());
    }

    @JavascriptInterface
    public String getSubtitle() {
        return JsonConverter.getInstance().toJson(playerApi.getSubtitle());
    }

    @JavascriptInterface
    public void setSubtitle(String subtitleId) {
        playerApi.setSubtitle(subtitleId);
    }

    @JavascriptInterface
    public void castVideo() {
        remoteControlApi.castVideo();
    }

    @JavascriptInterface
    public void castStop() {
        remoteControlApi.castStop();
    }

    @JavascriptInterface
    public String getConfig() {
        PlayerConfiguration config = playerApi.getConfig();
        // A missing configuration returns the literal empty JSON object instead of going through
        // the converter, so the page gets an object to parse in that case.
        if (config == null) {
            return "{}";
        }
        return JsonConverter.getInstance().toJson(config);
    }

    @JavascriptInterface
    public boolean isStalled() {
        return playerApi.isStalled();
    }

    @JavascriptInterface
    public float getPlaybackSpeed() {
        return playerApi.getPlaybackSpeed();
    }

    @JavascriptInterface
    public void setPlaybackSpeed(float speed) {
        playerApi.setPlaybackSpeed(speed);
    }

    @JavascriptInterface
    public void setVideoQuality(String videoQualityId) {
        playerApi.setVideoQuality(videoQualityId);
    }

    @JavascriptInterface
    public void setAudioQuality(String audioQualityId) {
        playerApi.setAudioQuality(audioQualityId);
    }

    @JavascriptInterface
    public String getPlaybackVideoData() {
        return JsonConverter.getInstance().toJson(playerApi.getPlaybackVideoData());
    }

    @JavascriptInterface
    public String getPlaybackAudioData() {
        return JsonConverter.getInstance().toJson(playerApi.getPlaybackAudioData());
    }

    @JavascriptInterface
    public String getVideoQuality() {
        return JsonConverter.getInstance().toJson(playerApi.getVideoQuality());
    }

    @JavascriptInterface
    public String getAudioQuality() {
        return JsonConverter.getInstance().toJson(playerApi.getAudioQuality());
    }

    @JavascriptInterface
    public String getAvailableVideoQualities() {
        return JsonConverter.getInstance().toJson(playerApi.getAvailableVideoQualities());
    }

    @JavascriptInterface
    public String getAvailableAudioQualities() {
        return JsonConverter.getInstance().toJson(playerApi.getAvailableAudioQualities());
    }

    @JavascriptInterface
    public double getVideoBufferLength() {
        return playerApi.getVideoBufferLength();
    }

    @JavascriptInterface
    public double getAudioBufferLength() {
        return playerApi.getAudioBufferLength();
    }

    @JavascriptInterface
    public int getDroppedVideoFrames() {
        return playerApi.getDroppedVideoFrames();
    }

    @JavascriptInterface
    public String getThumbnail(double time) {
        // The thumbnail for the given time goes through fixThumbnailUrl before it is serialised,
        // so any file URI it carries has been rewritten first.
        Thumbnail thumbnail = playerApi.getThumbnail(time);
        return JsonConverter.getInstance().toJson(fixThumbnailUrl(thumbnail));
    }

    /**
     * A thumbnail is rewritten only when f.a(scheme, "file") returns true; every other thumbnail
     * is returned as it came in.
     */
    private Thumbnail fixThumbnailUrl(Thumbnail thumbnail) {
        // A null thumbnail stays null, so getThumbnail hands null to the converter.
        if (thumbnail == null) {
            return null;
        }

        if (!f.a(thumbnail.getUri().getScheme(), "file")) {
            return thumbnail;
        }

        // encode \n as %0A in file thumbnail URIs
        String thumbnailUrl = thumbnail.getUri().toString();
        String encodedUrl = thumbnailUrl.replace("\n", "%0A");
        // The edited text is parsed back into a Uri so that it can be attached to the returned
        // thumbnail.
        Uri newUri = Uri.parse(encodedUrl);

        // e.a receives the original thumbnail together with the rewritten Uri, and its result is
        // what getThumbnail serialises.
        return e.a(thumbnail, newUri);
    }
}
