// Stands in for Google Mobile Ads' RewardItem: the default reward an adapter grants.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    RewardItem DEFAULT_REWARD = new RewardItem() {
    };
}
