/*
 * Widevine DRM settings built on the shared DRM configuration, which gets the license URL plus the
 * Widevine system UUID. On top of that it adds an optional preferred security level string and two
 * optional callbacks. It is Parcelable: the private Parcel constructor reads fields in exactly the
 * order writeToParcel writes them. Callbacks that are not Parcelable are written as null, so they
 * come back null after a round trip.
 */
package com.bitmovin.player.config.drm;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.exoplayer2.C;

import java.util.UUID;

public class WidevineConfiguration extends DRMConfiguration {
    /**
     * Null means no preference was set; any string is stored as given without checks.
     */
    private String preferredSecurityLevel = null;

    private PrepareLicenseCallback prepareLicenseCallback;
    private PrepareMessageCallback prepareMessageCallback;

    public WidevineConfiguration(String licenseUrl) {
        // UUID here is this class's own static field, holding ExoPlayer's Widevine scheme id.
        super(licenseUrl, UUID);
    }

    public String getPreferredSecurityLevel() {
        return preferredSecurityLevel;
    }

    public PrepareLicenseCallback getPrepareLicenseCallback() {
        return prepareLicenseCallback;
    }

    public PrepareMessageCallback getPrepareMessageCallback() {
        return prepareMessageCallback;
    }

    /**
     * Sets the preferred security level for Widevine DRM.
     *
     * @param preferredSecurityLevel the security level to set.
     */
    public void setPreferredSecurityLevel(String preferredSecurityLevel) {
        this.preferredSecurityLevel = preferredSecurityLevel;
    }

    public void setPrepareLicenseCallback(PrepareLicenseCallback prepareLicenseCallback) {
        this.prepareLicenseCallback = prepareLicenseCallback;
    }

    public void setPrepareMessageCallback(PrepareMessageCallback prepareMessageCallback) {
        this.prepareMessageCallback = prepareMessageCallback;
    }

    //<editor-fold desc="Parcelable">
    private WidevineConfiguration(Parcel source) {
        // Must read in the same order writeToParcel writes: base fields, security level, license
        // callback, then message callback.
        super(source);
        this.preferredSecurityLevel = source.readString();
        this.prepareLicenseCallback = source.readParcelable(PrepareLicenseCallback.class.getClassLoader());
        this.prepareMessageCallback = source.readParcelable(PrepareMessageCallback.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.preferredSecurityLevel);

        // Both start as null so a callback that is missing or not Parcelable still fills its slot
        // in the parcel.
        Parcelable parcelableLicenseCallback = null;
        Parcelable parcelableMessageCallback = null;

        // each callback is only written when it is parcelable
        if (this.prepareLicenseCallback instanceof Parcelable) {
            parcelableLicenseCallback = (Parcelable) this.prepareLicenseCallback;
        }
        if (this.prepareMessageCallback instanceof Parcelable) {
            parcelableMessageCallback = (Parcelable) this.prepareMessageCallback;
        }

        // A null still occupies its slot, so the constructor's two readParcelable calls stay
        // aligned with these two writes.
        dest.writeParcelable(parcelableLicenseCallback, flags);
        dest.writeParcelable(parcelableMessageCallback, flags);
    }

    public static final Parcelable.Creator<WidevineConfiguration> CREATOR = new Parcelable.Creator<WidevineConfiguration>() {
        @Override
        public WidevineConfiguration createFromParcel(final Parcel source) {
            return new WidevineConfiguration(source);
        }

        @Override
        public WidevineConfiguration[] newArray(final int size) {
            return new WidevineConfiguration[size];
        }
    };
    //</editor-fold>

    public static final UUID UUID = C.WIDEVINE_UUID;
}
