/*
 * Checks what the app shows while starting: consent on the first run and the menu on later runs,
 * the no-internet view while the shadow ConnectivityManager reports no network, and the network
 * check pausing while the activity is stopped.
 */
package com.pelbetia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.pelbetia.app.ui.InitialTermsFragment;
import com.pelbetia.app.ui.MainMenu;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

    /**
     * Empty so each test can change connectivity before it starts the activity itself with
     * super.launch. close still runs after each test.
     */
    @Override
    public void launch() {
    }

    @Test
    public void firstRunShowsConsentThenLaterRunsTheMenu() throws Exception {
        super.launch();
        assertTrue(top() instanceof InitialTermsFragment);
        assertFalse(AppHost.shown(activity.findViewById(R.id.layout_no_internet)));
        toMenu();
        close();

        super.launch();
        assertTrue(top() instanceof MainMenu);
    }

    @Test
    public void offlineShowsNoInternetUntilTheConnectionReturns() throws Exception {
        // The network is saved before it is cleared so it can be put back. With no network no
        // fragment is added, and restoring it brings up consent without a relaunch.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        super.launch();
        AppHost.run(300);
        assertTrue(AppHost.shown(activity.findViewById(R.id.layout_no_internet)));
        assertNull(top());

        shadowOf(cm).setActiveNetworkInfo(network);
        AppHost.until(() -> top() instanceof InitialTermsFragment);
        assertFalse(AppHost.shown(activity.findViewById(R.id.layout_no_internet)));
    }

    @Test
    public void pollingStopsWhileStoppedAndComesBackOnRestart() throws Exception {
        // The network is cleared only after stop, and 1100 ms later the offline view is still
        // gone. Restart and resume show it at once.
        super.launch();
        controller.pause().stop();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        AppHost.run(1100);
        View offline = activity.findViewById(R.id.layout_no_internet);
        assertEquals(View.GONE, offline.getVisibility());

        controller.restart().resume();
        assertEquals(View.VISIBLE, offline.getVisibility());
    }
}
