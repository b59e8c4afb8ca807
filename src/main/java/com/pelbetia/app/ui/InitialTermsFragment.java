/*
 * Lets the user choose whether to get notifications and whether ads may be personalized, showing a
 * check mark on the chosen option of each pair. Every option tap stores the choice, posts a
 * MenuCheckChangeEvent and redraws the marks, while a TermsCheckChangeEvent redraws them from
 * stored state. In simple mode the notification section is shown and the button saves by going
 * back; otherwise the section is hidden, a missing npa value defaults to personalized, and the
 * button records consent and replaces this screen with the main menu.
 */
package com.pelbetia.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatix.sdk.helpers.NotificationHandler;
import com.bellatix.sdk.singleton.GlobalSingleton;
import com.bellatix.sdk.ui.base.BaseFragment;
import com.pelbetia.app.MenuCheckChangeEvent;
import com.pelbetia.app.R;
import com.pelbetia.app.TermsCheckChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InitialTermsFragment extends BaseFragment {
	/**
	 * Must be set before onActivityCreated, since initActions reads it once to pick the mode.
	 */
	public boolean simple = false;
	View parent_notifications;

	View parent_notif_no;
	View parent_notif_yes;
	ImageView img_notif_no;
	ImageView img_notif_yes;

	View parent_ads_no;
	View parent_ads_yes;
	ImageView img_ads_no;
	ImageView img_ads_yes;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_terms_initial, container, false);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initActions();
	}

	private void initActions() {
		parent_notifications = rootView.findViewById(R.id.parent_notifications);

		parent_notif_no = rootView.findViewById(R.id.parent_notif_no);
		parent_notif_yes = rootView.findViewById(R.id.parent_notif_yes);

		parent_ads_no = rootView.findViewById(R.id.parent_ads_no);
		parent_ads_yes = rootView.findViewById(R.id.parent_ads_yes);

		img_notif_no = rootView.findViewById(R.id.img_notif_no);
		img_notif_yes = rootView.findViewById(R.id.img_notif_yes);

		img_ads_no = rootView.findViewById(R.id.img_ads_no);
		img_ads_yes = rootView.findViewById(R.id.img_ads_yes);

		// Set up before any listener or refreshInterface asks NotificationHandler for the enabled
		// state.
		NotificationHandler.init(getBaseActivity());

		parent_notif_yes.setOnClickListener(view -> {
            NotificationHandler.setNotificationsEnabled(true);
            // The local flag and the remote registration are both updated from the same choice.
            NotificationHandler.refreshNotificationsRemote(true);

            sendGlobalChangeEvent();
            refreshInterface();
        });

		parent_notif_no.setOnClickListener(view -> {
            NotificationHandler.setNotificationsEnabled(false);
            NotificationHandler.refreshNotificationsRemote(false);

            sendGlobalChangeEvent();
            refreshInterface();
        });

		parent_ads_yes.setOnClickListener(view -> {
            // npa "0" is what refreshInterface reads as the "yes" option for ads.
            GlobalSingleton.setStringPersistant("0", "npa", GlobalSingleton.getInstance().getActivity());

            sendGlobalChangeEvent();
            refreshInterface();
        });

		parent_ads_no.setOnClickListener(view -> {
            // npa "1" marks the "no" option.
            GlobalSingleton.setStringPersistant("1", "npa", GlobalSingleton.getInstance().getActivity());

            sendGlobalChangeEvent();
            refreshInterface();
        });

		if(simple) {
			parent_notifications.setVisibility(View.VISIBLE);
			TextView bt_continue = rootView.findViewById(R.id.bt_continue);
			bt_continue.setText("SAVE");
			// Going back is the save step; each choice was already stored on tap.
			bt_continue.setOnClickListener(view -> GlobalSingleton.getInstance().getActivity().onBackPressed());
		} else {
			// The non-simple path writes npa "0" while no choice is stored, so the ads "yes" option
			// starts checked and a choice made before the view is recreated stays.
			if (GlobalSingleton.getStringPersistant("npa", GlobalSingleton.getInstance().getActivity(), null) == null)
				GlobalSingleton.setStringPersistant("0", "npa", GlobalSingleton.getInstance().getActivity());

			parent_notifications.setVisibility(View.GONE);
			rootView.findViewById(R.id.bt_continue).setOnClickListener(view -> {
                // The consent key includes the package name, so the flag is kept per application
                // package.
                GlobalSingleton.setIntPersistant(1, "consent" + GlobalSingleton.getInstance().getActivity().getPackageName(), GlobalSingleton.getInstance().getActivity());

                // The terms fragment is removed before the main menu is added under the F_MENU
                // tag.
                clearFragmentByTag("FRAGMENT_TERMS");
                addFragmentWithTag(new MainMenu(), "F_MENU", GlobalSingleton.getInstance().getActivity());
            });
		}

		refreshInterface();
	}

	private void refreshInterface() {
		if(NotificationHandler.getNotificationsEnabled()) {
			img_notif_yes.setImageResource(R.drawable.check);
			img_notif_no.setImageResource(R.drawable.strip_black);
		} else {
			img_notif_yes.setImageResource(R.drawable.strip_black);
			img_notif_no.setImageResource(R.drawable.check);
		}

		// A missing npa value reads as "1", so with no stored choice the ads "no" option is
		// checked.
		if("0".equalsIgnoreCase(GlobalSingleton.getStringPersistant("npa", GlobalSingleton.getInstance().getActivity(), "1"))) {
			img_ads_yes.setImageResource(R.drawable.check);
			img_ads_no.setImageResource(R.drawable.strip_black);
		} else {
			img_ads_yes.setImageResource(R.drawable.strip_black);
			img_ads_no.setImageResource(R.drawable.check);
		}
	}

	private void sendGlobalChangeEvent() {
		EventBus.getDefault().post(new MenuCheckChangeEvent());
	}

	/**
	 * Redraws on the main thread, since the handler touches image views.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(TermsCheckChangeEvent event) {
		refreshInterface();
	}
}
