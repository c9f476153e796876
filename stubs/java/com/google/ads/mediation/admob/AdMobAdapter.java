// Stand-in for the AdMob mediation adapter class: only its name keys the extras of an AdRequest.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
