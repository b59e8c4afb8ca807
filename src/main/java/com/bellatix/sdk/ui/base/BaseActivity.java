/*
 * Shared activity base that holds an interstitial ad, a connectivity poll, fragment navigation in
 * the container view, a left side drawer, and loading, offline and error overlays. Between onStart
 * and onStop the activity is registered on the default EventBus, so posted RateRefreshClickEvent,
 * AdQueryClickEvent and ShowInterstitialAdEvent reach it on the main thread. initInterstitialAds
 * must run before loadNewInterstitialAd or showInterstitialAd, because those use the ad it
 * creates. Once initInternetListener starts the poll, it runs on the main looper, pauses in onStop
 * and resumes in onRestart. Overlay views are looked up by id on first use and cached in fields.
 */
package com.bellatix.sdk.ui.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.bellatix.sdk.constants.Constants;
import com.bellatix.sdk.helpers.AppUtils;
import com.bellatix.sdk.helpers.clickchecker.SofaClickChecker;
import com.bellatix.sdk.singleton.GlobalSingleton;
import com.bellatix.sdk.storage.AdQueryClickEvent;
import com.bellatix.sdk.storage.RateRefreshClickEvent;
import com.bellatix.sdk.storage.ShowInterstitialAdEvent;
import com.pelbetia.app.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends FragmentActivity {


    /**
     * Mirrors the last showLoading or hideLoading call, so other code can ask whether the overlay
     * is up.
     */
    public boolean loadingShown;
    View loading;
    View noInternetView;
    View errorView;
    /**
     * Null until initInterstitialAds creates it.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Subclasses build their banner views here; it runs again each time a RateRefreshClickEvent is
     * posted while the activity is started.
     */
    public abstract void initBanners();



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RateRefreshClickEvent event) {
        initBanners();
    }




    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop keeps the subscriptions tied to the started
        // state; EventBus throws if a subscriber registers twice, so the two calls must stay
        // paired.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
        // The connectivity poll stops with the screen and starts again in onRestart.
        if (mUIUpdater != null) mUIUpdater.stopUpdates();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resumes the same poller stopped in onStop; startUpdates runs one check at once and then
        // reschedules itself.
        if (mUIUpdater != null) mUIUpdater.startUpdates();
    }


    public void initInterstitialAds() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(Constants.getInterstitial());

        // A failed load and a closed ad both request a new ad, so one keeps loading in the
        // background; each failure starts another request at once.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                loadNewInterstitialAd();
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {

                loadNewInterstitialAd();
            }

            @Override
            public void onAdClicked() {
            }
        });


        loadNewInterstitialAd();
    }


    /**
     * Precondition: initInterstitialAds has already created mInterstitialAd.
     */
    public void loadNewInterstitialAd() {




        Bundle extras = new Bundle();
        // The stored "npa" preference, "1" when never set, is passed to the AdMob adapter as its
        // "npa" network extra; MainActivity's drawer toggle switches it between "0" and "1", and
        // the new value applies from the next load.
        extras.putString("npa", GlobalSingleton.getStringPersistant("npa", BaseActivity.this, "1"));


        mInterstitialAd.loadAd(new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)

                .build());
    }

    /**
     * Returns true only when a loaded ad was shown; a global interstitial_ads_enabled of 0 turns
     * it off, and an ad that is not loaded yet starts a new load and returns false.
     */
    public boolean showInterstitialAd() {

        if (GlobalSingleton.getInstance().interstitial_ads_enabled == 0) {
            return false;
        }

        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            return true;
        } else {
            loadNewInterstitialAd();
            return false;
        }
    }

    /**
     * Epoch milliseconds of the last click that passed the throttle; 0 lets the first click
     * through.
     */
    double millis_last_click = 0;

    public void handleAdClickEvent() {
        double current = System.currentTimeMillis();
        // ads_interstitial_delta is in seconds, so it is scaled to milliseconds: with 30, a click
        // 20000 ms after the last accepted one is ignored and one at 31000 ms passes. The
        // timestamp moves even when showInterstitialAd returns false because no ad was loaded.
        if (current - millis_last_click > GlobalSingleton.getInstance().ads_interstitial_delta * 1000) {
            millis_last_click = current;
            showInterstitialAd();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AdQueryClickEvent event) {
        handleAdClickEvent();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowInterstitialAdEvent event) {

        showInterstitialAd();

    }




    public void sofaClick() {




        // The click is recorded before the store listing opens and the app goes to the background.
        SofaClickChecker.registerClick(this);


        // An ACTION_VIEW intent for a store listing whose referrer carries campaign parameters.
        Intent viewIntent =
                new Intent("android.intent.action.VIEW",
                        Uri.parse("https://play.google.com/store/apps/details?id=com.sofascore.results&referrer=utm_source%3Dtipstero%26utm_medium%3Dbanner%26utm_campaign%3Dapp_banner"));
        startActivity(viewIntent);

    }


    /**
     * Last toast from showToastRelease, kept so the next call can cancel it.
     */
    private Toast toast;
    DrawerLayout drawer;

    public void showToast(String msg) {
        // Unimplemented
    }



    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for every screen that
        // extends this class.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Adds the fragment over whatever is in R.id.container and records a back-stack entry named
     * tag, so Back removes it and MainActivity can find entries by that name.
     * commitAllowingStateLoss lets the commit run even after state was saved, in which case the
     * change may not be restored.
     */
    public void addFragmentWithTag(BaseFragment fragment, String tag) {

        FragmentManager fm = BaseActivity.this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.container, fragment);
        ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Like addFragmentWithTag, but removes the container's current fragments first; Back reverses
     * the replace and brings them back.
     */
    public void replaceFragmentWithTag(BaseFragment fragment, String tag) {

        FragmentManager fm = BaseActivity.this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, fragment);
        ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
    }

    public void showOptions() {
        showToast("unimplemented");
    }



    public void showSideMenu() {
        // The drawer is looked up once and cached; the layout must contain R.id.drawer_layout.
        if (drawer == null) {
            drawer = findViewById(R.id.drawer_layout);
        }
        drawer.openDrawer(Gravity.LEFT);
    }

    /**
     * Returns true when it closed an open left drawer, so back handling can treat the press as
     * used.
     */
    public boolean closeDrawer() {
        if (drawer == null) {
            drawer = findViewById(R.id.drawer_layout);
        }
        if (drawer.isDrawerOpen(Gravity.LEFT)) {
            drawer.closeDrawers();
            return true;
        }
        return false;
    }


    /**
     * Cancelling the previous toast first makes quick messages replace each other instead of
     * queueing.
     */
    public void showToastRelease(String msg) {


        if (toast != null) {
            toast.cancel();
        }

        toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Offers a plain-text message with a store link built from this app's package name to any app
     * that accepts ACTION_SEND.
     */
    public void shareApp() {
        String appPackageName = getPackageName();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out this app at: https://play.google.com/store/apps/details?id=" + appPackageName);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "New Awesome app");
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }


    public void showNoInternet() {



        // A layout without R.id.layout_no_internet leaves the field null, so the call does nothing
        // and the lookup is tried again next time.
        if (noInternetView == null) {
            noInternetView = findViewById(R.id.layout_no_internet);
        }
        if (noInternetView != null) {
            noInternetView.setVisibility(View.VISIBLE);
        }
    }

    public void hideNoInternet() {


        if (noInternetView == null) {
            noInternetView = findViewById(R.id.layout_no_internet);
        }
        if (noInternetView != null) {
            noInternetView.setVisibility(View.GONE);
        }

    }


    /**
     * Unlike the no-internet pair, this has no null check after the lookup, so the layout must
     * contain R.id.layout_err.
     */
    public void showError() {
        if (errorView == null) {

            errorView = findViewById(R.id.layout_err);
        }
        errorView.setVisibility(View.VISIBLE);
    }

    public void hideError() {
        if (errorView == null) {

            errorView = findViewById(R.id.layout_err);
        }
        errorView.setVisibility(View.GONE);
    }


    /**
     * Must run after setContentView, and the layout must contain R.id.loading.
     */
    public void initLoading() {
        if (loading == null) {
            loading = findViewById(R.id.loading);

            // Swallow clicks so views beneath the loading overlay stay inactive
            loading.setOnClickListener(v -> {

            });

        }
    }

    /**
     * Both hideLoading and showLoading call initLoading first, so either can be the first call.
     */
    public void hideLoading() {
        initLoading();


        loadingShown = false;
        loading.setVisibility(View.GONE);
    }

    public void showLoading() {
        initLoading();

        loadingShown = true;
        loading.setVisibility(View.VISIBLE);
    }




    /**
     * Default reactions of the poll in initInternetListener; subclasses can override them.
     */
    public void onInternetConnectedCallback() {
        hideNoInternet();
    }

    public void onInternetDisconnectedCallback() {
        showNoInternet();
    }


    /**
     * The running poller, replaced by each initInternetListener call.
     */
    UIUpdater mUIUpdater = null;

    boolean started = false;

    public void startInternetListener() {
        initInternetListener();
    }

    public void initInternetListener() {
        // Every poll without internet shows the offline view. While started is false, every
        // connected poll calls onInternetConnectedCallback. A listener set up before is stopped, so
        // only one poll runs.
        if (mUIUpdater != null) mUIUpdater.stopUpdates();
        // hasInternet is checked on the main thread at every tick.
        mUIUpdater = new BaseActivity.UIUpdater(() -> {
            if (!AppUtils.hasInternet(BaseActivity.this)) {
                onInternetDisconnectedCallback();
            } else {
                if (!started) {
                    onInternetConnectedCallback();

                }
            }
        });

        mUIUpdater.startUpdates();
    }

    /*
    HANDLER
     */
    public class UIUpdater {
        // Create a Handler that uses the Main Looper to run in
        private Handler mHandler = new Handler(Looper.getMainLooper());

        /**
         * The same runnable posts itself each time, so removeCallbacks with it cancels whichever
         * tick is pending.
         */
        private Runnable mStatusChecker;
        /**
         * Delay in milliseconds between the end of one check and the start of the next.
         */
        private int UPDATE_INTERVAL = 500; // Milliseconds!

        /**
         * Creates an UIUpdater object, that can be used to
         * perform UIUpdates on a specified time interval.
         *
         * @param uiUpdater A runnable containing the update routine.
         */
        public UIUpdater(final Runnable uiUpdater) {
            mStatusChecker = new Runnable() {
                @Override
                public void run() {
                    // Run the passed runnable
                    uiUpdater.run();
                    // Re-run it after the update interval
                    mHandler.postDelayed(this, UPDATE_INTERVAL);
                }
            };
        }

        /**
         * Starts the periodical update routine (mStatusChecker
         * adds the callback to the handler).
         */
        public synchronized void startUpdates() {
            // The first check runs synchronously on the calling thread; only the following ones
            // are posted to the main looper.
            mStatusChecker.run();
        }

        /**
         * Stops the periodical update routine from running,
         * by removing the callback.
         */
        public synchronized void stopUpdates() {
            // removeCallbacks removes every pending post of this runnable, so one call ends the
            // chain even if startUpdates ran more than once.
            mHandler.removeCallbacks(mStatusChecker);
        }
    }
}
