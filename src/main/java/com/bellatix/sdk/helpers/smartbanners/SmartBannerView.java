package com.bellatix.sdk.helpers.smartbanners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bellatix.sdk.helpers.AppUtils;
import com.bellatix.sdk.helpers.smartbanners.storage.SmartBannerData;
import com.squareup.picasso.Picasso;

public class SmartBannerView extends ImageView {

    public SmartBannerData data;

    public SmartBannerView(Context context) {
        super(context);
    }

    /**
     * Replaces what the container shows with the banner of data, as wide as the screen less its
     * side margins and as tall as its ratio makes it. Returns null, leaving the container empty,
     * when there is no banner to show.
     */
    public static SmartBannerView buildBannerWithSettings(Activity activity, SmartBannerData data, RelativeLayout container) {
        container.removeAllViews();
        if (data == null || (data.rate == 1 && AppUtils.getDidRate(activity))) return null;

        SmartBannerView banner = new SmartBannerView(activity);
        banner.data = data;
        banner.setScaleType(ScaleType.FIT_XY);
        int width = activity.getResources().getDisplayMetrics().widthPixels - (int) AppUtils.convertDpToPixel(data.margin_left + data.margin_right, activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, (int) (width / data.ratio));
        params.setMargins((int) AppUtils.convertDpToPixel(data.margin_left, activity), (int) AppUtils.convertDpToPixel(data.margin_top, activity),
                (int) AppUtils.convertDpToPixel(data.margin_right, activity), (int) AppUtils.convertDpToPixel(data.margin_bottom, activity));
        banner.setLayoutParams(params);
        Picasso.get().load(data.img).into(banner);

        banner.setOnClickListener(v -> {
            if (data.rate == 1) AppUtils.rateUs(activity);
            else activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.url)));
        });
        container.addView(banner);
        return banner;
    }
}
