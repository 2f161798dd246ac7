package com.bitmovin.player.config.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.bitmovin.player.config.Configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Live-stream settings. LEO is the live edge offset. Defaults: a live edge offset of -1 and a
 * minimum timeshift buffer depth of -40.
 */
public class LiveConfiguration extends Configuration {
    private LowLatencyConfiguration lowLatencyConfiguration;
    private List<SynchronizationConfigurationEntry> synchronization;

    private double liveEdgeOffset;
    private double minTimeShiftBufferDepth;

    /**
     * Negative value; the getter documents it as seconds of DVR window.
     */
    public static final double DEFAULT_MIN_TIME_SHIFT_BUFFER_DEPTH = -40;

    public LiveConfiguration() {
        // Starts empty. Entries are only added through addSynchronizationEntry, because the getter
        // exposes a read-only view.
        this.synchronization = new ArrayList<>();
        this.liveEdgeOffset = -1;
        this.minTimeShiftBufferDepth = DEFAULT_MIN_TIME_SHIFT_BUFFER_DEPTH;
    }

    /**
     * Adds a synchronization configuration entry.
     *
     * @param pattern the pattern of the entry
     * @param synchronizationMethod the synchronization method
     *
     * @return The synchronization configuration entry that was created.
     */
    public SynchronizationConfigurationEntry addSynchronizationEntry(String pattern,
            LiveSynchronizationMethod synchronizationMethod) {
        SynchronizationConfigurationEntry entry = new SynchronizationConfigurationEntry(pattern,
                synchronizationMethod);
        // Duplicates are not checked. The same pattern can be added more than once, and entries
        // keep insertion order.
        this.synchronization.add(entry);

        return entry;
    }

    /**
     * Gets the live edge offset (LEO) used when the player starts in live mode.
     *
     * @return The live edge offset (LEO). The default value is '-1'.
     */
    public double getLiveEdgeOffset() {
        return liveEdgeOffset;
    }

    /**
     * Gets the {@link LowLatencyConfiguration}.
     *
     * @return The low latency configuration.
     */
    public LowLatencyConfiguration getLowLatencyConfiguration() {
        return lowLatencyConfiguration;
    }

    /**
     * Gets the minimum timeshift buffer depth (DVR window) the player maintains when it encounters a live stream.
     *
     * @return The minimum timeshift buffer depth in seconds the player maintains when encountering live streams.
     * The default value is '-40'.
     */
    public double getMinTimeShiftBufferDepth() {
        return minTimeShiftBufferDepth;
    }

    /**
     * Gets the synchronization entries registered with the live configuration.
     *
     * @return Unmodifiable sync entries.
     */
    public List<SynchronizationConfigurationEntry> getSynchronization() {
        // This is a live read-only view: later additions show through it, but callers cannot
        // modify the list.
        return Collections.unmodifiableList(this.synchronization);
    }

    /**
     * Sets the live edge offset (LEO) used when the player starts in live mode.
     *
     * @param liveEdgeOffset to set. The default value is '-1'.
     */
    public void setLiveEdgeOffset(double liveEdgeOffset) {
        this.liveEdgeOffset = liveEdgeOffset;
    }

    /**
     * Sets the {@link LowLatencyConfiguration}.
     *
     * @param lowLatencyConfiguration The low latency configuration to set.
     */
    public void setLowLatencyConfiguration(LowLatencyConfiguration lowLatencyConfiguration) {
        this.lowLatencyConfiguration = lowLatencyConfiguration;
    }

    /**
     * Sets the minimum timeshift buffer depth (DVR window) the player maintains when encountering live streams.
     *
     * @param minTimeShiftBufferDepth The minimum timeshift buffer depth in seconds to set.
     * The default value is '-40'.
     */
    public void setMinTimeShiftBufferDepth(double minTimeShiftBufferDepth) {
        this.minTimeShiftBufferDepth = minTimeShiftBufferDepth;
    }

    //<editor-fold desc="Parcelable">
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor: low-latency config, synchronization
        // list, live edge offset, then minimum timeshift buffer depth.
        dest.writeParcelable(this.lowLatencyConfiguration, flags);
        dest.writeTypedList(this.synchronization);
        dest.writeDouble(this.liveEdgeOffset);
        dest.writeDouble(this.minTimeShiftBufferDepth);
    }

    public LiveConfiguration(Parcel in) {
        this.lowLatencyConfiguration = in.readParcelable(LowLatencyConfiguration.class.getClassLoader());
        // readTypedList fills an existing list, so it must be created before the read.
        this.synchronization = new ArrayList<>();
        in.readTypedList(this.synchronization, SynchronizationConfigurationEntry.CREATOR);
        this.liveEdgeOffset = in.readDouble();
        this.minTimeShiftBufferDepth = in.readDouble();
    }

    public static final Parcelable.Creator<LiveConfiguration> CREATOR = new Parcelable.Creator<LiveConfiguration>() {
        @Override
        public LiveConfiguration createFromParcel(Parcel source) {
            return new LiveConfiguration(source);
        }

        @Override
        public LiveConfiguration[] newArray(int size) {
            return new LiveConfiguration[size];
        }
    };
    //</editor-fold>
}
