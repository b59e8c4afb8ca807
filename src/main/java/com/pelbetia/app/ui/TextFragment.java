/*
 * Shows a web page: the caller sets url on a new instance, and once the activity is created
 * initContent loads that address into the layout's WebView.
 */
package com.pelbetia.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bellatix.sdk.ui.base.BaseFragment;
import com.pelbetia.app.R;

public class TextFragment extends BaseFragment {

    /**
     * Read only once, in onActivityCreated, so it must be set before the fragment is added.
     */
    public String url = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView = inflater.inflate(R.layout.fragment_txt, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initContent();
    }

    private void initContent() {
        WebView web = rootView.findViewById(R.id.web);
        web.loadUrl(url);
    }
}
