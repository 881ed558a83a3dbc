// Stand-in for Google Mobile Ads (not served by the registry): no ad ever loads, load callbacks report no fill.
package com.google.android.gms.ads;

public class RequestConfiguration {
    public static class Builder {
        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
