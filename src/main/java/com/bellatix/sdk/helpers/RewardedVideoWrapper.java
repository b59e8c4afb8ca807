/*
 * Shows the shared loading indicator while a rewarded video loads, then plays it. When the video
 * closes, the caller hears adWasDisplayed if the reward was earned and onAdDenied if it was not. A
 * load failure goes to adNotLoaded instead. A toast appears only when the matching callback
 * returns false.
 */
package com.bellatix.sdk.helpers;

import android.app.Activity;
import android.widget.Toast;

import com.bellatix.sdk.singleton.GlobalSingleton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Loads and shows a rewarded video. The callbacks hear whether it could not load, was watched to
 * the reward, or was closed before; a callback returning false leaves the message to this class.
 */
public class RewardedVideoWrapper {

    public interface RewardedVideoCallbacks {
        boolean adNotLoaded();

        void adWasDisplayed();

        boolean onAdDenied();
    }

    private static final String AD_UNIT = "ca-app-pub-3940256099942544/5224354917";

    /**
     * GlobalSingleton.init must have run first, because the loading indicator belongs to that
     * singleton's activity, which is a separate reference from the activity the ad is shown in.
     */
    public static void startRewardedVideo(Activity activity, RewardedVideoCallbacks callbacks) {
        GlobalSingleton.getInstance().getActivity().showLoading();
        RewardedAd ad = new RewardedAd(activity, AD_UNIT);
        ad.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                GlobalSingleton.getInstance().getActivity().hideLoading();
                ad.show(activity, new RewardedAdCallback() {
                    // This flag belongs to one showing, and onRewardedAdClosed reads it to tell a
                    // finished video from one closed before the reward.
                    boolean rewarded = false;

                    @Override
                    public void onUserEarnedReward(RewardItem reward) {
                        rewarded = true;
                    }

                    @Override
                    public void onRewardedAdClosed() {
                        if (rewarded) {
                            callbacks.adWasDisplayed();
                        } else if (!callbacks.onAdDenied()) {
                            Toast.makeText(activity, "Watch the whole video to see the tips", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // Both load outcomes hide the indicator that was shown at the start, before
                // anything else happens.
                GlobalSingleton.getInstance().getActivity().hideLoading();
                if (!callbacks.adNotLoaded()) {
                    Toast.makeText(activity, "No video available at the moment. Please try again later.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
