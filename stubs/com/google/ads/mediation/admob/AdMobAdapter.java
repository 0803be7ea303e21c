// Stand-in for the AdMob mediation adapter: only its class is used, as the key for ad extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
