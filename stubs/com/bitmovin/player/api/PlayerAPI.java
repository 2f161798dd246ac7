// Stand-in for the player library's player API (not served by any registry): written from its callers.
package com.bitmovin.player.api;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.Thumbnail;
import com.bitmovin.player.config.advertising.AdItem;
import com.bitmovin.player.config.live.LowLatencySynchronizationConfiguration;
import com.bitmovin.player.config.media.SourceConfiguration;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.config.quality.AudioQuality;
import com.bitmovin.player.config.quality.VideoQuality;
import com.bitmovin.player.config.track.AudioTrack;
import com.bitmovin.player.config.track.SubtitleTrack;
import com.bitmovin.player.config.track.SubtitleTrackController;
import com.bitmovin.player.config.vr.Vector3;
import com.bitmovin.player.config.vr.ViewingDirection;
import com.bitmovin.player.vr.VrRenderer;
import com.bitmovin.player.vr.orientation.OrientationProvider;

/**
 * What a player does. The functions are declared in Java so Kotlin callers may read getters with
 * property syntax ({@code player.getDuration()} as {@code player.duration}); the members that
 * players override as Kotlin properties come from {@link PlayerProperties}. Times are in seconds.
 */
public interface PlayerAPI extends PlayerProperties {
    SubtitleTrackController addSubtitle(SubtitleTrack subtitle);

    void destroy();

    void disableGyroscope();

    void disableTouchControl();

    void enableGyroscope();

    void enableTouchControl();

    AudioTrack getAudio();

    double getAudioBufferLength();

    AudioQuality getAudioQuality();

    AudioTrack[] getAvailableAudio();

    AudioQuality[] getAvailableAudioQualities();

    SubtitleTrack[] getAvailableSubtitles();

    VideoQuality[] getAvailableVideoQualities();

    double getCurrentTime();

    float getCurrentVideoFrameRate();

    int getDroppedVideoFrames();

    double getDuration();

    double getMaxTimeShift();

    AudioQuality getPlaybackAudioData();

    float getPlaybackSpeed();

    VideoQuality getPlaybackVideoData();

    SubtitleTrack getSubtitle();

    Thumbnail getThumbnail(double time);

    double getTimeShift();

    double getVideoBufferLength();

    VideoQuality getVideoQuality();

    int getVolume();

    boolean isAd();

    boolean isLive();

    boolean isMuted();

    boolean isPaused();

    boolean isPlaying();

    boolean isStalled();

    void load(SourceItem sourceItem);

    /** @deprecated Use {@link #load(SourceItem)}. */
    @Deprecated
    void load(SourceConfiguration sourceConfiguration);

    void moveViewingDirection(Vector3 direction);

    void mute();

    void pause();

    void play();

    void preload();

    void removeSubtitle(String trackID);

    void scheduleAd(AdItem adItem);

    void seek(double time);

    void setAdViewGroup(ViewGroup adViewGroup);

    void setAudio(String trackId);

    void setAudioQuality(String qualityID);

    void setCatchupConfiguration(LowLatencySynchronizationConfiguration catchupConfiguration);

    void setFallbackConfiguration(LowLatencySynchronizationConfiguration fallbackConfiguration);

    void setGyroscopicOrientationProvider(OrientationProvider orientationProvider);

    void setMaxSelectableVideoBitrate(int maxSelectableVideoBitrate);

    void setPlaybackSpeed(float speed);

    void setStereo(boolean stereo);

    void setSubtitle(String trackId);

    void setSurface(Surface surface);

    void setSurface(SurfaceHolder surfaceHolder);

    void setTargetLatency(double latency);

    void setTouchOrientationProvider(OrientationProvider orientationProvider);

    void setVideoQuality(String qualityID);

    void setViewingDirection(ViewingDirection viewingDirection);

    void setViewingDirectionChangeEventInterval(double interval);

    void setViewingDirectionChangeThreshold(double threshold);

    void setVolume(int volume);

    void setVrRenderer(VrRenderer vrRenderer);

    void setup(PlayerConfiguration playerConfiguration);

    void skipAd();

    void timeShift(double offset);

    void unload();

    void unmute();
}
