/*
 * Account screen with two actions: opening the password reset screen, or logging out. Logging out
 * removes the saved token, posts an empty AccountRefreshEvent and pops every account back-stack
 * entry.
 */
package com.pelbetia.app.ui.vip;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.bellatix.sdk.singleton.GlobalSingleton;
import com.bellatix.sdk.ui.base.BaseFragment;
import com.pelbetia.app.R;
import com.pelbetia.app.ui.AccountRefreshEvent;

import org.greenrobot.eventbus.EventBus;

public class MyAccount extends BaseFragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView = inflater.inflate(R.layout.fragment_my_acc, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initActions();
    }

    private void initActions() {
        // The tag F_ACC_RESET matches the prefix that clearFragmentsAcc pops.
        rootView.findViewById(R.id.bt_reset).setOnClickListener(v -> addFragmentWithTag(new ResetPass(), "F_ACC_RESET", GlobalSingleton.getInstance().getActivity()));
        rootView.findViewById(R.id.bt_logout).setOnClickListener(v -> {
            SharedPreferences.Editor edt = GlobalSingleton.getInstance().getActivity().getSharedPreferences(GlobalSingleton.PREFS, Context.MODE_PRIVATE).edit();
            // A null value removes the token key, and commit finishes before the event is posted.
            edt.putString("token", null).commit();
            // Carries no data or redirect flag, unlike the event LoginSignup posts.
            EventBus.getDefault().post(new AccountRefreshEvent());
            clearFragmentsAcc();
        });
    }

    private void clearFragmentsAcc() {
        try {
            FragmentManager fm = GlobalSingleton.getInstance().getActivity().getSupportFragmentManager();
            for (int i = fm.getBackStackEntryCount() - 1; i >= 0; --i) {
                FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(i);
                String tag = entry.getName().toLowerCase();
                // This prefix has no trailing underscore, so a tag such as F_ACCOUNT matches here
                // but not in LoginSignup.
                if (tag.startsWith("f_acc"))
                    fm.popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
