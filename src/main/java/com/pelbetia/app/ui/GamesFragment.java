package com.pelbetia.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbetia.app.R;

import java.util.ArrayList;

/**
 * Lists every tip in games with the cells GamesFragmentSimple builds, under the banner banner_id.
 * combined_odd, when set, is shown above the list; hide_header hides the list's header. A
 * oneDayHistory list is one day's tips: its first cell tells when that day is not today.
 */
public class GamesFragment extends GamesFragmentSimple {
    public String combined_odd;
    public boolean hide_header;
    public boolean oneDayHistory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_games, container, false);
        return rootView;
    }

    @Override
    void initContent() {
        if (games == null) games = new ArrayList<>();
        rootView.findViewById(R.id.header).setVisibility(hide_header ? View.GONE : View.VISIBLE);
        TextView txt_combined = rootView.findViewById(R.id.combined_odd);
        txt_combined.setVisibility(combined_odd == null ? View.GONE : View.VISIBLE);
        txt_combined.setText("Combined odd: " + combined_odd);

        LinearLayout parent = rootView.findViewById(R.id.parent_content);
        for (int i = 0; i < games.size(); i++) {
            View cell = get_content(games.get(i));
            if (!oneDayHistory || i > 0) cell.findViewById(R.id.parent_no_games).setVisibility(View.GONE);
            parent.addView(cell);
        }
        if (games.size() == 0) showBlank();

        initBanners();
        View list = rootView.findViewById(R.id.list);
        list.setPadding(0, padding_top, 0, 0);
    }
}
