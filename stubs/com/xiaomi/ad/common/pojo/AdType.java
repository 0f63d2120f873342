// Stand-in for the ad SDK, which no registry serves: the kinds of ad.
package com.xiaomi.ad.common.pojo;

public enum AdType {
    AD_SPLASH, AD_INTERSTITIAL, AD_BANNER, AD_REWARDED_VIDEO
}
