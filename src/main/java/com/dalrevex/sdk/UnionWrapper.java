/*
 * Fetches the union JSON with Volley into UnionStorage's static fields and adds the union list
 * fragment over a container once the app list is there. When the list is missing,
 * unionButtonAction downloads first and calls itself again after a successful parse, so the
 * fragment opens only with data.
 */
package com.dalrevex.sdk;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalrevex.sdk.storage.AppEx;
import com.dalrevex.sdk.ui.UnionAppListFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The union cross-promotion: its data, and the list of its apps.
 */
public class UnionWrapper {

    private static final String URL = "http://union.example/api/union_apps.json";

    public static void downloadData(FragmentActivity activity) {
        download(activity, null);
    }

    /**
     * Opens the union list in the container, once the data is there.
     */
    public static void unionButtonAction(FragmentActivity activity, int containerId) {
        // If the download or the parsing fails, the callback never runs and nothing opens; the
        // next tap tries again.
        if (UnionStorage.btn_arr == null) {
            download(activity, () -> unionButtonAction(activity, containerId));
            return;
        }
        activity.getSupportFragmentManager().beginTransaction()
                .add(containerId, new UnionAppListFragment())
                .addToBackStack("F_UNION")
                .commitAllowingStateLoss();
    }

    private static void download(FragmentActivity activity, Runnable then) {
        Volley.newRequestQueue(activity).add(new StringRequest(URL, response -> {
            try {
                JSONObject obj = new JSONObject(response);
                UnionStorage.short_desc = obj.getString("short_desc");
                UnionStorage.desc = obj.getString("desc");
                // A missing key throws before btn_arr is assigned, so a failed first download
                // leaves btn_arr null and the data still counts as not loaded.
                UnionStorage.btn_arr = new Gson().fromJson(obj.getJSONArray("apps").toString(), new TypeToken<ArrayList<AppEx>>() {}.getType());
                if (then != null) then.run();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> error.printStackTrace()));
    }
}
