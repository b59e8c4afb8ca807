package com.bellatix.sdk.ui.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bellatix.sdk.singleton.GlobalSingleton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * Base of every screen. A screen with @Subscribe methods gets its events while it is started,
 * which includes while another screen is added on top of it.
 */
public class BaseFragment extends Fragment {

    public View rootView;

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            EventBus.getDefault().register(this);
        } catch (EventBusException noSubscriberMethods) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void showLoading() {
        GlobalSingleton.getInstance().getActivity().showLoading();
    }

    public void hideLoading() {
        GlobalSingleton.getInstance().getActivity().hideLoading();
    }

    public void showToastRelease(String msg) {
        GlobalSingleton.getInstance().getActivity().showToastRelease(msg);
    }

    public void hideKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    public void addFragmentWithTag(BaseFragment fragment, String tag, BaseActivity activity) {
        activity.addFragmentWithTag(fragment, tag);
    }

    /**
     * Pops the back stack entry named tag and every entry above it; nothing when there is none.
     */
    public void clearFragmentByTag(String tag) {
        GlobalSingleton.getInstance().getActivity().getSupportFragmentManager()
                .popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
