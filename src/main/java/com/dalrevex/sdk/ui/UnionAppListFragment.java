/*
 * Builds a screen that shows a union description with a Read More/Read Less toggle above a
 * vertical list of app cells, all read from static fields of UnionStorage. onCreateView inflates
 * the root layout into rootView, which onActivityCreated and every helper later query, so they
 * must run after it. initApps inflates one cell per AppEx in btn_arr, in list order. Tapping a
 * cell opens either a developer page or an app's market listing.
 */
package com.dalrevex.sdk.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatix.sdk.helpers.AppUtils;
import com.bellatix.sdk.helpers.TTFaces;
import com.bellatix.sdk.ui.base.BaseFragment;
import com.pelbetia.app.R;
import com.squareup.picasso.Picasso;
import com.dalrevex.sdk.UnionStorage;
import com.dalrevex.sdk.storage.AppEx;

import java.util.ArrayList;

public class UnionAppListFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.z_union_app_list, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final TextView content = rootView.findViewById(R.id.content);

        content.setText(UnionStorage.short_desc);

        rootView.findViewById(R.id.btn_expand).setOnClickListener(view -> expandCollapse());

        initApps();
    }

    /**
     * Starts false to match the short_desc that onActivityCreated sets first; each tap flips it.
     */
    boolean expanded = false;

    private void expandCollapse() {
        final TextView content = rootView.findViewById(R.id.content);
        final TextView btn_expand = rootView.findViewById(R.id.btn_expand);
        // The flag is flipped before the check, so the first tap shows desc and relabels the
        // button, and the second tap restores short_desc.
        expanded = !expanded;

        if (expanded) {
            content.setText(UnionStorage.desc);
            btn_expand.setText("Read Less");
        } else {
            content.setText(UnionStorage.short_desc);
            btn_expand.setText("Read More");
        }
    }

    private void initApps() {
        final LinearLayout parent = rootView.findViewById(R.id.parent_apps);

        final ArrayList<AppEx> btn_arr = UnionStorage.btn_arr;

        // An empty btn_arr adds no cells. Views are only appended, so calling this again would
        // duplicate every cell.
        for (int i = 0; i < btn_arr.size(); i++) {
            final View c = getAppView(btn_arr.get(i));
            parent.addView(c);
        }
    }

    private View getAppView(final AppEx app) {
        // With a null root, the cell's layout params come from parent when addView runs.
        final View v = View.inflate(getContext(), R.layout.z_union_cell, null);
        final ImageView imgItem = v.findViewById(R.id.union_img_item);
        final TextView titleText = v.findViewById(R.id.union_txt);
        final View bgView = v.findViewById(R.id.parent_bg_union);
        final TextView getText = v.findViewById(R.id.union_get_txt);

        // A null img falls back to the bundled logo; otherwise Picasso loads the image into the
        // view asynchronously.
        if (app.img != null)
            Picasso.get().load(app.img).into(imgItem);
        else
            imgItem.setImageResource(R.drawable.union_logo);

        // set custom items
        titleText.setText(app.title);
        // font is a file name under fonts/, so "x.ttf" becomes "fonts/x.ttf".
        titleText.setTypeface(TTFaces.getFont(getContext(), "fonts/"+app.font));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, app.tx_size_sp);
        titleText.setLetterSpacing(app.letter_spacing);
        // parseColor throws IllegalArgumentException on an unparseable string, so bg_txt, bg and
        // each bgs_get part must be valid color strings.
        titleText.setTextColor(Color.parseColor(app.bg_txt));

        bgView.setBackgroundColor(Color.parseColor(app.bg));

        if (app.show_dev == 1)
            getText.setText("GET IT");
        else
            getText.setText("GET IT");

        // comma-separated colors: right panel background, button background, button text
        final String[] colors = app.bgs_get.split(",");
        // If bgs_get has fewer than three parts, for example two, reading colors[2] throws
        // ArrayIndexOutOfBoundsException.
        final View right = v.findViewById(R.id.parent_right);

        right.setBackgroundColor(Color.parseColor(colors[0]));
        getText.setBackgroundColor(Color.parseColor(colors[1]));
        getText.setTextColor(Color.parseColor(colors[2]));

        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A show_dev of 1 opens the developer page for dev; any other value opens the
                // listing for pack.
                if (app.show_dev == 1) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=" + app.dev));
                        // Pinning the intent to the store app's package makes it fail with
                        // ActivityNotFoundException when that app is absent. The catch then
                        // retries with an unpinned intent that any handler, such as a browser, can
                        // open.
                        intent.setPackage("com.android.vending");
                        startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=" + app.dev)));
                    }
                }else {
                    AppUtils.openMarketIntent(app.pack, getBaseActivity());
                }
            }
        });

        return v;
    }
}
