package com.pelbetia.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bellatix.sdk.singleton.GlobalSingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the tests that run the app from its start: MainActivity launched by AppHost, closed
 * after each test so that it leaves the event bus.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void launch() throws Exception {
        controller = AppHost.launch();
        activity = controller.get();
        AppHost.run(100);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /**
     * Gives consent on the first run's terms screen and waits for the main menu's download.
     */
    protected void toMenu() {
        GlobalSingleton.getInstance().games = null;
        click(R.id.bt_continue);
        AppHost.until(() -> GlobalSingleton.getInstance().games != null);
        AppHost.run(100);
    }

    /**
     * Runs the steps with the proxy of this scheme on a closed port, so that its calls fail.
     */
    protected void closedPort(String scheme, Runnable steps) {
        System.setProperty(scheme + ".proxyPort", "1");
        try {
            steps.run();
        } finally {
            System.setProperty(scheme + ".proxyPort", System.getProperty("stubs.port"));
        }
    }

    protected Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The view with this id on the screen shown on top, else in the activity.
     */
    protected View view(int id) {
        View root = top() == null ? null : top().getView();
        View found = root == null ? null : root.findViewById(id);
        return found != null ? found : activity.findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void click(int id) {
        view(id).performClick();
        AppHost.run(100);
    }

    protected void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }
}
