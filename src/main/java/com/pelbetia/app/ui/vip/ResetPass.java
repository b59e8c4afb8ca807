/*
 * Sets a new password for the logged-in user. The two typed fields must hold at least four
 * characters and match exactly. The new password is then posted as a "resetpass" request with the
 * session token from shared preferences. On a 200 reply the reset screen's back-stack entries are
 * popped; any other status_code shows the server's message, and a parse or network failure shows a
 * generic toast.
 */
package com.pelbetia.app.ui.vip;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bellatix.sdk.singleton.GlobalSingleton;
import com.bellatix.sdk.ui.base.BaseFragment;
import com.pelbetia.app.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPass extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_reset, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        initActions();
    }

    private void initActions(){
        // The request starts only from the continue button; nothing is sent when the screen opens.
        rootView.findViewById(R.id.bt_continue).setOnClickListener(v -> doRemoteRequest());
    }

    private void doRemoteRequest(){
        TextView pass = rootView.findViewById(R.id.edt_pass);
        TextView pass1 = rootView.findViewById(R.id.edt_pass_1);
        String passText = pass.getText().toString();
        String pass1Text = pass1.getText().toString();

        // Checked before the match test, so "abc" in both fields is rejected for its length.
        if (passText.length() < 4) {
            showToastRelease("Please note that the password field must have 4 characters");
            return;
        }

        // equals is case-sensitive, so "Abcd" and "abcd" count as different.
        if (!pass1Text.equals(passText)) {
            showToastRelease("Please note that passwords don't match");
            return;
        }

        showLoading();
        // A missing token is null here, and put then leaves the "token" key out of the body.
        String token = GlobalSingleton.getInstance().getActivity().getSharedPreferences(GlobalSingleton.PREFS, Context.MODE_PRIVATE).getString("token", null);

        final JSONObject body = new JSONObject();
        try {
            body.put("function", "resetpass");
            body.put("token", token);
            body.put("pass", passText);
        }catch (Exception e){}

        // A queue is made for this single request and stopped in both callbacks.
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        StringRequest sr = new StringRequest(Request.Method.POST,"https://vip-api.example/api/predictor_new/vip_api_main.php", response -> {
            hideLoading();
            queue.stop();
            try {
                JSONObject obj = new JSONObject(response);
                // A reply with no status_code gives no message at all.
                if(obj.has("status_code")){
                    int code = obj.getInt("status_code");
                    if(code == 200){
                        redirectToMyAccount();
                    }else{
                        Toast.makeText(GlobalSingleton.getInstance().getActivity(), obj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                Toast.makeText(GlobalSingleton.getInstance().getActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
            }
        },error -> {
            hideLoading();
            queue.stop();
            Toast.makeText(GlobalSingleton.getInstance().getActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
        })
        {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String>  params = new HashMap<>();
                params.put("data", body.toString());
                return params;
            }
        };

        //add request to queue
        queue.add(sr);
    }

    /**
     * Success only unwinds the reset screen; no account screen is opened here.
     */
    private void redirectToMyAccount(){
        clearFragmentsPass();
    }

    /**
     * Scans from the top down. For each entry whose name starts with "f_acc_reset", ignoring case,
     * it pops that entry and everything above it, since POP_BACK_STACK_INCLUSIVE is used with the
     * entry id. Errors, such as a null entry name, are caught and printed.
     */
    private void clearFragmentsPass(){
        try {
            FragmentManager manager = GlobalSingleton.getInstance().getActivity().getSupportFragmentManager();
            int count = manager.getBackStackEntryCount();
            for (int i = count - 1; i >= 0; i--) {
                FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(i);
                String name  = entry.getName();
                if(name.toLowerCase().startsWith("F_ACC_RESET".toLowerCase()))
                    manager.popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
