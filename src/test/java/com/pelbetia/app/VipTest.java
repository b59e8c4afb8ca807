/*
 * Runs the VIP flow against the stubs server: hidden tips, login checks, password reset and
 * logout, a failed check-in and a purchase. Plain http goes to a closed port during each test and
 * is put back after it. Each instance has its own user name, because the server stays up for the
 * whole JVM.
 */
package com.pelbetia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.bellatix.sdk.singleton.GlobalSingleton;
import com.bellatix.sdk.storage.Tip;
import com.pelbetia.app.ui.GamesFragment;
import com.pelbetia.app.ui.MainMenu;
import com.pelbetia.app.ui.vip.LoginSignup;
import com.pelbetia.app.ui.vip.MyAccount;
import com.pelbetia.app.ui.vip.PricesFragment;
import com.pelbetia.app.ui.vip.VipMenu;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class VipTest extends AppTest {

    /**
     * nanoTime makes the name differ between test instances sharing one server.
     */
    private final String user = "user" + System.nanoTime();

    /**
     * Plain http finds no server here, so the menu download and the VIP calls must go by https.
     */
    @Before
    @Override
    public void launch() throws Exception {
        super.launch();
        System.setProperty("http.proxyPort", "1");
    }

    @After
    @Override
    public void close() {
        // Put back before super.close because system properties outlive the test and later tests
        // reach the stubs by http.
        System.setProperty("http.proxyPort", System.getProperty("stubs.port"));
        super.close();
    }

    /**
     * Token stored in PREFS after a login or signup, or null while logged out.
     */
    private String token() {
        return activity.getSharedPreferences(GlobalSingleton.PREFS, Context.MODE_PRIVATE).getString("token", null);
    }

    /**
     * Fills name, password and confirmation, then clicks continue, which also runs the looper for
     * 100 ms.
     */
    private void send(String name, String pass, String confirm) {
        type(R.id.edt_email, name);
        type(R.id.edt_pass_1, pass);
        type(R.id.edt_pass_2, confirm);
        click(R.id.bt_continue);
    }

    /**
     * txt_acc switches the form to creation. The token appears only once the server's answer is
     * handled.
     */
    private void createAccount() {
        click(R.id.txt_acc);
        send(user, "secret1", "secret1");
        AppHost.until(() -> token() != null);
    }

    /**
     * Waits for VipMenu and also for its status text, which begins with the given status only
     * after the check-in answer.
     */
    private void openVip(String status) {
        toMenu();
        click(R.id.bt1);
        AppHost.until(() -> top() instanceof VipMenu && text(R.id.txt_top_sub).startsWith(status));
    }

    private View firstCell() {
        return ((ViewGroup) view(R.id.parent_content)).getChildAt(0);
    }

    @Test
    public void hiddenVipTipLeadsToLoginThenToPrices() {
        // Logged out, the VIP list shows two rows, the first under the login layer. Tapping it
        // opens LoginSignup as the third back-stack entry, and signup goes on to PricesFragment
        // and relabels the account item.
        openVip("You are not\nLogged in");
        assertEquals("LOGIN", text(R.id.bt5));
        click(R.id.bt1);
        assertTrue(top() instanceof GamesFragment);
        assertEquals(2, ((ViewGroup) view(R.id.parent_content)).getChildCount());
        View hidden = firstCell().findViewById(R.id.obf_layer);
        assertEquals(View.VISIBLE, hidden.getVisibility());
        assertEquals("Create an account or login to view this game", ((TextView) firstCell().findViewById(R.id.txt_obf)).getText().toString());

        hidden.performClick();
        AppHost.run(100);
        assertTrue(top() instanceof LoginSignup);
        assertEquals(3, activity.getSupportFragmentManager().getBackStackEntryCount());
        createAccount();
        AppHost.until(() -> top() instanceof PricesFragment);
        assertEquals("My Account", text(R.id.txt_menu_acc));
    }

    @Test
    public void loginRefusesBadFieldsAndShowsTheServersMessage() {
        toMenu();
        click(R.id.my_acc_menu);
        assertTrue(top() instanceof LoginSignup);
        // Local checks run before any call: a 3-character name, or differing passwords in create
        // mode, gives a toast and shows no loading.
        send("abc", "secret1", "");
        assertEquals("Please note that username/password fields must have 4 characters", toast());
        assertFalse(activity.loadingShown);
        click(R.id.txt_acc);
        assertEquals("CREATE ACCOUNT", text(R.id.bt_continue));
        send(user, "secret1", "secret2");
        assertEquals("Please note that passwords don't match", toast());
        assertFalse(activity.loadingShown);

        // Back in login mode, the new name is unknown to the server, whose message comes back as a
        // toast and leaves no token.
        click(R.id.txt_acc);
        send(user, "secret1", "");
        AppHost.until(() -> "Wrong username or password".equals(toast()));
        assertNull(token());

        ShadowToast.reset();
        // After continue then an immediate back, the answer still toasts after the screen has
        // returned to MainMenu.
        view(R.id.bt_continue).performClick();
        activity.onBackPressed();
        AppHost.until(() -> "Wrong username or password".equals(toast()));
        assertTrue(top() instanceof MainMenu);
    }

    @Test
    public void vipButtonsWorkAfterAFailedCheckIn() {
        toMenu();
        // With https closed the check-in fails with the service message, yet bt5 still opens
        // LoginSignup.
        closedPort("https", () -> {
            click(R.id.bt1);
            AppHost.until(() -> "Service temporary unavailable. Please try again Later.".equals(toast()));
        });
        click(R.id.bt5);
        assertTrue(top() instanceof LoginSignup);
    }

    @Test
    public void createLogoutResetPasswordAndLogin() {
        // After signup the menu shows My Account. The reset to secret2 returns to MyAccount, and
        // logout clears the token. Then the old password is refused and the new one accepted.
        toMenu();
        click(R.id.my_acc_menu);
        createAccount();
        AppHost.run(100);
        assertTrue(top() instanceof MainMenu);
        assertEquals("My Account", text(R.id.txt_menu_acc));

        click(R.id.my_acc_menu);
        click(R.id.bt_reset);
        type(R.id.edt_pass, "secret2");
        type(R.id.edt_pass_1, "secret2");
        click(R.id.bt_continue);
        AppHost.until(() -> top() instanceof MyAccount);

        click(R.id.bt_logout);
        assertNull(token());
        assertEquals("Login", text(R.id.txt_menu_acc));
        assertTrue(top() instanceof MainMenu);

        click(R.id.my_acc_menu);
        send(user, "secret1", "");
        AppHost.until(() -> "Wrong username or password".equals(toast()));
        send(user, "secret2", "");
        AppHost.until(() -> token() != null);
    }

    @Test
    public void onlyAPurchaseMadeByTheTestUnlocksTheVipTips() throws Exception {
        // Buying while logged out only toasts. After signup the status names the user with no
        // active subscription.
        openVip("You are not\nLogged in");
        click(R.id.bt3);
        assertEquals("You must be logged in to buy a subscription", toast());
        click(R.id.bt5);
        createAccount();
        AppHost.until(() -> text(R.id.txt_top_sub).equals(user + ",\nYou have no\nActive Subscription"));

        click(R.id.bt3);
        assertTrue(top() instanceof PricesFragment);
        ViewGroup prices = (ViewGroup) view(R.id.parent_prices);
        // The prices fill asynchronously to three rows, with the promo line set alongside.
        AppHost.until(() -> prices.getChildCount() == 3);
        assertEquals("7 days of VIP tips for $1.99", ((TextView) prices.getChildAt(0)).getText().toString());
        assertEquals("90 days of VIP tips for $9.99", ((TextView) prices.getChildAt(2)).getText().toString());
        assertEquals("This week: 90 days for the price of 60!", text(R.id.promo));

        // Clicking the middle row reports Purchase cancelled and stays on prices.
        prices.getChildAt(1).performClick();
        AppHost.run(200);
        assertEquals("Purchase cancelled", toast());
        assertTrue(top() instanceof PricesFragment);

        // A purchase with an OK result goes straight to onPurchasesUpdated. Its order id and token
        // embed the user name so each run's are new. Afterwards the VIP menu shows an end date and
        // no VIP tip stays hidden.
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        Purchase purchase = new Purchase("{\"productId\":\"vip_30_days\",\"orderId\":\"GPA.30-" + user + "\",\"purchaseToken\":\"t-" + user + "\"}", "signature");
        ((PricesFragment) top()).onPurchasesUpdated(ok, Collections.singletonList(purchase));
        AppHost.until(() -> top() instanceof VipMenu);
        assertEquals(user + ",\nyour subscription ends on\n", text(R.id.txt_top_sub));
        assertFalse(text(R.id.txt_bottom_sub).isEmpty());
        for (Tip tip : GlobalSingleton.getInstance().games_vip) assertFalse(tip.obfuscated);
        click(R.id.bt1);
        assertEquals(View.GONE, firstCell().findViewById(R.id.obf_layer).getVisibility());
    }
}
