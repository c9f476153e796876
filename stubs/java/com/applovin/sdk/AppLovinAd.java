// Stand-in for an AppLovin ad (an ad service, not rebuilt).
package com.applovin.sdk;

public class AppLovinAd {
}
