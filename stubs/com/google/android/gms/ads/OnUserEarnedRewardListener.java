// Stand-in for Google Mobile Ads (not served by the registry): no ad ever loads, load callbacks report no fill.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
