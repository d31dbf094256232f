/*
 * Stand-in for Google Mobile Ads' AdRequest and its Builder (AdMob): the stand-in AdView serves
 * blank banners, so a request carries nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    private AdRequest() {
    }

    public static final class Builder {
        /**
         * The device ID is ignored here; the real Builder records it.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
