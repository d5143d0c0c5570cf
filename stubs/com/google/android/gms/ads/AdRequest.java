/*
 * Stand-in for Google Mobile Ads AdRequest (the real SDK is not served here): an empty request
 * that carries nothing, since no ad is ever fetched.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
