/*
 * Main screen built on BaseActivity: on creation it sets the layout, initialises the global
 * singleton, wires the drawer entries, starts a one-second connectivity poll and loads an
 * interstitial. The poll puts the first fragment in the container only once connected and while
 * the container is empty, showing the terms screen until consent is stored and the main menu after
 * that. Drawer entries first remove earlier entries whose names start with "menu_", then add their
 * fragment under the name "MENU_TX". Two drawer toggles write to stored preferences and post
 * TermsCheckChangeEvent. Ad handling is replaced by its own interstitial, a click counter and a
 * skip while VIP screens are stacked, and back presses post AdQueryClickEvent so navigation can
 * lead to an ad.
 */
package com.pelbetia.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.bellatix.sdk.constants.Constants;
import com.bellatix.sdk.helpers.AppUtils;
import com.bellatix.sdk.helpers.ratehandler.RateWrapper;
import com.bellatix.sdk.helpers.smartbanners.SmartBannerView;
import com.bellatix.sdk.singleton.GlobalSingleton;
import com.bellatix.sdk.storage.AdQueryClickEvent;
import com.bellatix.sdk.storage.ShowInterstitialAdEvent;
import com.bellatix.sdk.ui.base.BaseActivity;
import com.pelbetia.app.ui.AccountRefreshEvent;
import com.pelbetia.app.ui.InitialTermsFragment;
import com.pelbetia.app.ui.MainMenu;
import com.pelbetia.app.ui.TextFragment;
import com.pelbetia.app.ui.vip.LoginSignup;
import com.pelbetia.app.ui.vip.MyAccount;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity  {

    @Override


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // The setup below goes through GlobalSingleton.getInstance(), so init comes first.
        GlobalSingleton.init(this);
        initSideMenu();


        // No fragment is added here; the first connected poll adds the start fragment.
        initInternetListener();
        initInterstitialAds();
        // The rate check runs only on a fresh start, not when the activity is recreated from saved
        // state.
        if (savedInstanceState == null) {
            RateWrapper.checkForRate(this);
        }



    }




    View parent_notif;
    View parent_ads;
    /**
     * Each entry first clears the fragments earlier entries opened, so repeated taps do not pile
     * up copies, then opens its screen and closes the drawer.
     */
    private void initSideMenu() {
        findViewById(R.id.menu_btn).setOnClickListener(v -> showSideMenu());
        findViewById(R.id.menu_app_options).setOnClickListener(v -> {
            clearFragmentsMenu();
            InitialTermsFragment tx = new InitialTermsFragment();
            tx.simple = true;
            addFragmentWithTag(tx,"MENU_TX");
            closeDrawer();
        });
        findViewById(R.id.menu_app_details).setOnClickListener(v -> {
            clearFragmentsMenu();
            TextFragment tx = new TextFragment();
            tx.url = url_app;
            addFragmentWithTag(tx,"MENU_TX");
            closeDrawer();
        });
        findViewById(R.id.menu_pp).setOnClickListener(v -> {
            clearFragmentsMenu();
            TextFragment tx = new TextFragment();
            tx.url = url_pp;
            addFragmentWithTag(tx,"MENU_TX");
            closeDrawer();
        });
        findViewById(R.id.menu_terms).setOnClickListener(v -> {
            clearFragmentsMenu();
            TextFragment tx = new TextFragment();
            tx.url = url_tc;
            addFragmentWithTag(tx,"MENU_TX");
            closeDrawer();
        });
        findViewById(R.id.menu_share).setOnClickListener(v -> {
            clearFragmentsMenu();
            // Calls BaseActivity's shareApp explicitly.
            MainActivity.super.shareApp();
            closeDrawer();
        });

        findViewById(R.id.menu_contact).setOnClickListener(v -> {
            clearFragmentsMenu();

            // setType clears the intent's data, so the mailto URI is dropped and the address
            // reaches the mail app through EXTRA_EMAIL.
            Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.fromParts(
                    "mailto", "support@mail.example", null));

            emailIntent.setType("*/*");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Betting Tips Mixed Sports");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");
            // The chooser lets the user pick among every app that accepts the send.
            startActivity(Intent.createChooser(emailIntent, "Send email"));

            closeDrawer();
        });
        findViewById(R.id.menu_rate).setOnClickListener(v -> {
            clearFragmentsMenu();
            RateWrapper.showRate(this);

            closeDrawer();
        });

        // Both calls need views from activity_main, so they run after setContentView.
        initChecksSideMenu();

        refreshMenuAccount();


    }

    /**
     * Whether a "token" is stored decides the label and which screen the entry opens; the click
     * listener is set anew each call, so it follows login state after every AccountRefreshEvent.
     */
    private void refreshMenuAccount() {
        TextView txt = findViewById(R.id.txt_menu_acc);
        View menu = findViewById(R.id.my_acc_menu);
        SharedPreferences prefs = GlobalSingleton.getInstance().getActivity().getSharedPreferences(GlobalSingleton.PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            txt.setText("Login");
            menu.setOnClickListener(v -> {
                LoginSignup acc_fragment = new LoginSignup();

                // Names such as "F_ACC_LOGIN" do not start with "menu_", so clearFragmentsMenu
                // removes them only when a "menu_" entry sits below them.
                addFragmentWithTag(acc_fragment, "F_ACC_LOGIN");
                closeDrawer();
            });
        } else {
            txt.setText("My Account");
            menu.setOnClickListener(v -> {


                MyAccount acc_fragment = new MyAccount();

                addFragmentWithTag(acc_fragment, "F_ACC_CONTENT");
                closeDrawer();
            });
        }

    }

    /**
     * Walks the back stack from the top. Each entry whose name starts with "menu_", in any case,
     * queues a pop of that entry and every entry above it, and the pops run after this returns.
     * With [F_MENU, MENU_TX, F_ACC_LOGIN], MENU_TX and the login above it go and F_MENU stays. An
     * entry without a name throws, and the exception is caught, ending the walk.
     */
    private void clearFragmentsMenu() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            for (int i = fragmentManager.getBackStackEntryCount() - 1; i >= 0; i--) {
                if (fragmentManager.getBackStackEntryAt(i).getName().toLowerCase().startsWith("menu_")) {
                    fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(i).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    boolean downloaded = false;

    /**
     * Hides BaseActivity's field of the same name; this class overrides initInternetListener, so
     * the base field stays null and the base onStop and onRestart skip it, leaving this class's
     * overrides to stop and restart this poller.
     */
    UIUpdater mUIUpdater = null;

    /**
     * Set by the first connected poll and cleared by any offline poll, so the start code runs
     * again after each reconnect.
     */
    boolean app_opened = false;

    /**
     * A stored consent value of 0 for this package opens the terms fragment; any other value opens
     * the main menu.
     */
    private void initConsent() {


        if (GlobalSingleton.getInstance().getIntPersistant("consent" + getPackageName(), MainActivity.this)==0) {
            addFragmentWithTag(new InitialTermsFragment(), "FRAGMENT_TERMS");
        } else {
            addFragmentWithTag(new MainMenu(), "F_MENU");
        }
    }


    /**
     * Returns early while the banner map is null; otherwise builds the banner stored under key 1
     * into R.id.ad_banner. BaseActivity calls it again on each RateRefreshClickEvent.
     */
    @Override
    public void initBanners() {

        RelativeLayout view = findViewById(R.id.ad_banner);
        if (GlobalSingleton.getInstance().smartBannersMap == null) {
            return;
        }
        SmartBannerView.buildBannerWithSettings(GlobalSingleton.getInstance().getActivity(), GlobalSingleton.getInstance().smartBannersMap.get(1), view);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AccountRefreshEvent event) {

        refreshMenuAccount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MenuCheckChangeEvent event) {
        refreshMenuCheckInterface();
    }



    /**
     * Draws both drawer check icons from stored values; if the image views are not found yet it
     * calls initChecksSideMenu, which finds them before it calls back here.
     */
    private void refreshMenuCheckInterface() {
        if(img_notif==null||img_ads==null) {
            initChecksSideMenu();
        }
        if (GlobalSingleton.getInstance().getActivity().getSharedPreferences(GlobalSingleton.PREFS, Context.MODE_PRIVATE)
                .getBoolean("notifon", true)
        ) {
            img_notif.setImageResource(R.drawable.check);
        } else {
            img_notif.setImageResource(R.drawable.strip_black);
        }
        // The ads check shows when "npa" is "0"; the default "1" shows the strip.
        if ("0".equalsIgnoreCase(GlobalSingleton.getStringPersistant(
                "npa",
                GlobalSingleton.getInstance().getActivity(),
                "1"))
        ) {
            img_ads.setImageResource(R.drawable.check);
        } else {
            img_ads.setImageResource(R.drawable.strip_black);
        }

    }

    ImageView img_notif;
    ImageView img_ads;
    /**
     * Looks up the toggle views, attaches click handlers that flip the stored values, then draws
     * the current state.
     */
    private void initChecksSideMenu() {
        img_notif = findViewById(R.id.img_notif);
        img_ads = findViewById(R.id.img_ads);
        parent_notif = findViewById(R.id.parent_notif);
        parent_ads = findViewById(R.id.parent_ads);


        parent_notif.setOnClickListener(v->{
            SharedPreferences settings = GlobalSingleton.getInstance().getActivity().getSharedPreferences(GlobalSingleton.PREFS, Context.MODE_PRIVATE);
            boolean notif_on = settings.getBoolean("notifon", true);
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so the refresh just after already reads the new value.
            settings.edit().putBoolean("notifon", !notif_on).apply();
            refreshMenuCheckInterface();
            sendGlobalTermsCheckRefreshEvent();

        });
        parent_ads.setOnClickListener(v->{

            // Any value other than "1" becomes "1"; loadNewInterstitialAd reads it, so the change
            // reaches the next ad request.
            if ("1".equalsIgnoreCase(GlobalSingleton.getStringPersistant(
                    "npa",
                    GlobalSingleton.getInstance().getActivity(),
                    "1"))

            ) {
                GlobalSingleton.setStringPersistant("0", "npa", GlobalSingleton.getInstance().getActivity());
            } else {
                GlobalSingleton.setStringPersistant("1", "npa", GlobalSingleton.getInstance().getActivity());
            }
            refreshMenuCheckInterface();
            sendGlobalTermsCheckRefreshEvent();



        });
        refreshMenuCheckInterface();
    }

    /**
     * Tells subscribers on the default EventBus that a drawer toggle changed a stored preference.
     */
    private void sendGlobalTermsCheckRefreshEvent() {
        EventBus.getDefault().post(new TermsCheckChangeEvent());
    }

    /**
     * An open drawer is closed first and the press ends there; on the main menu the activity
     * finishes with no ad request; otherwise an ad click event is posted and the normal back step
     * follows.
     */
    @Override
    public void onBackPressed() {
        if (closeDrawer()) {
            EventBus.getDefault().post(new AdQueryClickEvent());
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof MainMenu) {
            finish();
        } else {
            EventBus.getDefault().post(new AdQueryClickEvent());
            super.onBackPressed();

        }
    }
    @Override
    public void initInternetListener() {
        // While offline, every poll shows the offline view and clears app_opened. The first
        // connected poll after that hides the view, and runs initConsent only while the container
        // is empty, so a reconnect or a restored screen gets no second start fragment.
        mUIUpdater = new UIUpdater(new Runnable() {
            @Override
            public void run() {
                if (!AppUtils.hasInternet(MainActivity.this)) {

                    showNoInternet();
                    app_opened = false;
                } else {
                    if (!app_opened) {
                        hideNoInternet();
                        app_opened = true;
                        if (getSupportFragmentManager().findFragmentById(R.id.container) == null)
                            initConsent();

                    }
                }
            }
        });

        mUIUpdater.startUpdates();
    }

    /**
     * Polling stops while the activity is stopped, so a stopped or finished activity is not kept
     * and polled, and starts again when it comes back.
     */
    @Override
    public void onStop() {
        super.onStop();
        // initInternetListener in onCreate has already set mUIUpdater, so it is not null here.
        mUIUpdater.stopUpdates();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mUIUpdater.startUpdates();
    }

    /*
    HANDLER
     */
    public class UIUpdater {
        // Create a Handler that uses the Main Looper to run in
        private Handler mHandler = new Handler(Looper.getMainLooper());

        private Runnable mStatusChecker;
        /**
         * One second between the end of one connectivity check and the start of the next.
         */
        private int UPDATE_INTERVAL = 1000; // Milliseconds!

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
            mStatusChecker.run();
        }

        /**
         * Stops the periodical update routine from running,
         * by removing the callback.
         */
        public synchronized void stopUpdates() {
            mHandler.removeCallbacks(mStatusChecker);
        }
    }


    /**
     * Starts at 3, so the first counted click already reaches the minimum of 2 and only the time
     * window can hold it back.
     */
    int clickCounter = 3;

    /**
     * Hides BaseActivity's ad field; every base ad method that uses it is overridden here, so only
     * this instance is loaded and shown.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    public void initInterstitialAds() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(Constants.getInterstitial());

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


    @Override
    public void loadNewInterstitialAd() {

        Bundle extras = new Bundle();
        extras.putString("npa", GlobalSingleton.getStringPersistant("npa", MainActivity.this, "1"));



        mInterstitialAd.loadAd(new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build());
    }


    @Override
    public boolean showInterstitialAd() {

        // Unlike BaseActivity's version, this does not check interstitial_ads_enabled.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            return true;
        } else {
            loadNewInterstitialAd();
            return false;
        }
    }

    double millis_last_click = 0;
    @Override
    public void handleAdClickEvent() {
        // Any back-stack entry whose name contains "vip", in any case, stops the ad check before
        // the counter changes.
        FragmentManager fragmentManager = GlobalSingleton.getInstance().getActivity().getSupportFragmentManager();
        int backstackCount = fragmentManager.getBackStackEntryCount();
        // No interstitials while any VIP screen is on the back stack
        for (int i = backstackCount - 1; i >= 0; i--) {
            if (fragmentManager.getBackStackEntryAt(i).getName().toLowerCase().contains("vip")) {
                return;
            }
        }
        double current = System.currentTimeMillis();

        // After a shown ad the counter is 0: the next click makes it 1 and returns, the one after
        // makes it 2 and passes if timeAds seconds have gone by. With timeAds 60, a click 40 s
        // after the last shown ad is blocked but keeps the counter, so the next click after 60 s
        // shows at once.
        clickCounter++;
        if (clickCounter < 2) {
            return;
        }
        if (current - millis_last_click > GlobalSingleton.getInstance().timeAds * 1000) {
            millis_last_click = current;
            clickCounter = 0;
            showInterstitialAd();
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AdQueryClickEvent event) {
        handleAdClickEvent();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowInterstitialAdEvent event) {
        // Resetting the counter means at least two more clicks before a click can show an ad;
        // millis_last_click is not changed, so the time window still counts from the last ad a
        // click showed.
        clickCounter = 0;
        showInterstitialAd();

    }



    /**
     * Pages the drawer opens in TextFragment: app details, privacy policy and terms.
     */
    private static final String url_app = "http://app-docs.example/apps/app.html";
    private static final String url_pp = "http://app-docs.example/apps/pp.html";
    private static final String url_tc = "http://app-docs.example/apps/tc.html";




}
