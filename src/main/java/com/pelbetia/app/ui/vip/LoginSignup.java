/*
 * One screen switches between login and account creation. It checks the typed fields, then posts a
 * signin or register request as JSON in a form field. On success it saves the returned token in
 * shared preferences and announces it with an AccountRefreshEvent. It then pops every account
 * back-stack entry. While the keyboard is open the labels are hidden and restored afterwards.
 */
package com.pelbetia.app.ui.vip;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bellatix.sdk.singleton.GlobalSingleton;
import com.bellatix.sdk.ui.base.BaseFragment;
import com.pelbetia.app.R;
import com.pelbetia.app.ui.AccountRefreshEvent;

import java.util.HashMap;
import java.util.Map;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginSignup extends BaseFragment {

    /**
     * Only copied into the AccountRefreshEvent posted on success.
     */
    public boolean redirectToBuy;
    /**
     * True for login, false for register; flipped by txt_acc and read by refreshUI,
     * doRemoteRequest and the keyboard listener.
     */
    public boolean isLogin = true;

    EditText edt_email, edt_pass_1, edt_pass_2;
    TextView txt_title, txt_info, txt_user, txt_pass, txt_confirm, txt_acc, txt_next;
    /**
     * Handle of the keyboard listener, replaced on each resume and released in onDestroy.
     */
    Unregistrar unregistrar;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView = inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initInterface();
    }

    private void initInterface() {
        txt_title = rootView.findViewById(R.id.tx_title);
        txt_info = rootView.findViewById(R.id.txt_info);
        edt_email = rootView.findViewById(R.id.edt_email);
        edt_pass_1 = rootView.findViewById(R.id.edt_pass_1);
        edt_pass_2 = rootView.findViewById(R.id.edt_pass_2);
        txt_user = rootView.findViewById(R.id.tx_user);
        txt_pass = rootView.findViewById(R.id.tx_pass);
        txt_confirm = rootView.findViewById(R.id.txt_confirm_pass);
        txt_acc = rootView.findViewById(R.id.txt_acc);
        txt_next = rootView.findViewById(R.id.bt_continue);

        // Runs after every view field is assigned, since both calls use them.
        refreshUI();
        initActions();
    }

    private void refreshUI() {

        // Only register mode shows the confirm field and its label; this text overrides whatever
        // the layout holds.
        if (!isLogin) {
            txt_info.setText("If you do NOT have an account already for the predictor apps(an account will work for all apps but credits are per app only), you can create one here");
            txt_title.setText("Create Account");
            txt_confirm.setVisibility(View.VISIBLE);
            edt_pass_2.setVisibility(View.VISIBLE);
            txt_acc.setText("Already have an Account? Login!");
            txt_next.setText("Create Account".toUpperCase());
        } else {
            txt_info.setText("Log in with your Predictor Account(you can use the same account for all apps)");
            txt_title.setText("Login");
            txt_confirm.setVisibility(View.GONE);
            edt_pass_2.setVisibility(View.GONE);
            txt_acc.setText("Don't have an Account? Create one!");
            txt_next.setText("Login".toUpperCase());
        }
    }

    private void initActions() {
        txt_acc.setOnClickListener(v -> {
            // Switching mode keeps whatever was typed in the fields.
            isLogin = !isLogin;
            refreshUI();
        });

        txt_next.setOnClickListener(p -> {
            doRemoteRequest();
        });
    }

    private void doRemoteRequest() {

        String email, pass1, pass2;

        email = edt_email.getText().toString();
        pass1 = edt_pass_1.getText().toString();
        pass2 = edt_pass_2.getText().toString();

        // Only the length is checked, not the format: "abc" is refused while "abcd" passes.
        if (email.length() < 4) {
            showToastRelease("Please note that username/password fields must have 4 characters");
            return;
        }

        if (pass1.length() < 4) {
            showToastRelease("Please note that username/password fields must have 4 characters");
            return;
        }

        // In login mode the hidden second field is ignored whatever it contains.
        if (!isLogin && pass2.length() < 4) {
            showToastRelease("Please note that username/password fields must have 4 characters");
            return;
        }

        // The match is exact and case-sensitive.
        if (!isLogin && !pass2.equals(pass1)) {
            showToastRelease("Please note that passwords don't match");
            return;
        }

        // Every response and error path below calls hideLoading.
        showLoading();

        //create request
        JSONObject json = new JSONObject();
        try {
            // The body is {"function": "signin" or "register", "user": ..., "pass": ...}.
            if (isLogin)
                json.put("function", "signin");
            else
                json.put("function", "register");

            json.put("user", email);
            json.put("pass", pass1);
        } catch (Exception ignored) {
        }

        // A new queue is made for each request, and both callbacks stop it after the single reply.
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        StringRequest accountRequest = new StringRequest(Request.Method.POST, "https://service-a.example/api/predictor_new/vip_api_main.php",
                response -> {
                    hideLoading();
                    queue.stop();
                    try {
                        JSONObject obj = new JSONObject(response);
                        // Only status_code 200 counts as success; a reply without the key just
                        // ends with the loading indicator hidden.
                        if (obj.has("status_code")) {
                            int status = obj.getInt("status_code");
                            if (status == 200) {
                                // A reply without user.token throws JSONException and shows the
                                // generic toast.
                                String token = obj.getJSONObject("user").getString("token");
                                saveTokenAndExit(token, obj);
                            } else {
                                Toast.makeText(GlobalSingleton.getInstance().getActivity(), obj.getString("message"), Toast.LENGTH_LONG).show();
                            }

                        }
                    } catch (JSONException e) {
                        Toast.makeText(GlobalSingleton.getInstance().getActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
                    }
                },
                error -> {
                    hideLoading();
                    queue.stop();
                    Toast.makeText(GlobalSingleton.getInstance().getActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
                }
        ) {
            // Volley form-encodes these params as the POST body, so the JSON travels as one "data"
            // field.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("data", json.toString());
                return params;
            }
        };

        queue.add(accountRequest);

    }

    private void saveTokenAndExit(String token, JSONObject obj) {

        hideLoading();
        hideKeyboard(GlobalSingleton.getInstance().getActivity());

        //save token
        SharedPreferences.Editor edt = GlobalSingleton.getInstance().getActivity().getSharedPreferences(GlobalSingleton.PREFS, Context.MODE_PRIVATE).edit();
        edt.putString("token", token).commit();
        AccountRefreshEvent event = new AccountRefreshEvent();
        event.setData(obj);
        event.setRedirectToBuy(redirectToBuy);
        EventBus.getDefault().post(event);
        clearFragmentsAcc();
    }

    private void clearFragmentsAcc() {
        try {
            FragmentManager fm = GlobalSingleton.getInstance().getActivity().getSupportFragmentManager();
            // Walks from the top of the stack downwards. An inclusive pop also removes every entry
            // above the matched one. popBackStack runs later, so the count and indices stay valid
            // during the loop. Lowercasing makes a tag like F_ACC_RESET match. An unnamed entry
            // makes getName null, and that exception ends the loop in the catch.
            for (int i = fm.getBackStackEntryCount() - 1; i >= 0; --i) {
                FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(i);
                String tag = entry.getName().toLowerCase();
                if (tag.startsWith("f_acc_"))
                    fm.popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener of an earlier resume goes first, so only one holds this screen's views.
        if (unregistrar != null)
            unregistrar.unregister();
        // While the keyboard is open, the labels and the account switch are hidden; edt_pass_2
        // keeps its state. On close they come back, and the confirm pair is shown again only in
        // register mode.
        unregistrar = KeyboardVisibilityEvent.registerEventListener(getActivity(), isOpen -> {
            if (isOpen) {
                txt_title.setVisibility(View.GONE);
                txt_info.setVisibility(View.GONE);
                txt_user.setVisibility(View.GONE);
                txt_pass.setVisibility(View.GONE);
                txt_confirm.setVisibility(View.GONE);
                txt_acc.setVisibility(View.GONE);

            } else {
                txt_title.setVisibility(View.VISIBLE);
                txt_info.setVisibility(View.VISIBLE);
                txt_user.setVisibility(View.VISIBLE);
                txt_pass.setVisibility(View.VISIBLE);
                txt_acc.setVisibility(View.VISIBLE);

                if (!isLogin) {
                    txt_confirm.setVisibility(View.VISIBLE);
                    edt_pass_2.setVisibility(View.VISIBLE);
                } else {
                    txt_confirm.setVisibility(View.GONE);
                    edt_pass_2.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the listener so it no longer touches this screen's views.
        unregistrar.unregister();
    }
}
