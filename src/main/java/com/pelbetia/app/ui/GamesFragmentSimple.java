/*
 * Shows the first tip of games as one expanded cell above a banner area, or a blank view when the
 * list is empty or null. onActivityCreated hides the blank view, then initContent builds the cell
 * through get_content, which fills the text, result badge, rating and locked overlays, and the
 * extra prediction rows. After the scroll view's first layout pass, a one-shot listener builds the
 * banner and sizes its area from the measured scroll height and an estimated cell height. Derived
 * values such as percent, win and an empty predictions array are written back onto the Tip itself.
 */
package com.pelbetia.app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bellatix.sdk.helpers.AppUtils;
import com.bellatix.sdk.helpers.smartbanners.SmartBannerView;
import com.bellatix.sdk.singleton.GlobalSingleton;
import com.bellatix.sdk.storage.GameCellObfuscatedClick;
import com.bellatix.sdk.storage.Prediction;
import com.bellatix.sdk.storage.Tip;
import com.bellatix.sdk.ui.base.BaseActivity;
import com.bellatix.sdk.ui.base.BaseFragment;
import com.pelbetia.app.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class GamesFragmentSimple extends BaseFragment {
	/**
	 * Read once in initContent; only the element at index 0 is rendered, any further tips are
	 * ignored.
	 */
	public ArrayList<Tip> games;
	LinearLayout parent_content;
	View parent_blank;
	/**
	 * Written only by initBanners; stays 0 otherwise.
	 */
	int padding_top = 0;

	SmartBannerView banner;
	/**
	 * Key into GlobalSingleton.smartBannersMap for the banner that gets built below the cell.
	 */
	public int banner_id;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_games_simple, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initBlank must run before initContent, because showBlank and hideBlank use parent_blank,
		// which is null until initBlank looks it up.
		initBlank();
		initContent();
	}

	void initContent() {
		if(games == null) games = new ArrayList<>();
		// A null list is replaced by an empty one, so a missing list shows the blank view and
		// builds neither a cell nor a banner.
		if(games.size() == 0) { showBlank(); return; } else hideBlank();
		parent_content = rootView.findViewById(R.id.parent_content);

		final Tip item = games.get(0);
		final View v = get_content(item);
		parent_content.addView(v);

		final ScrollView scroll = rootView.findViewById(R.id.list);
		// The scroll view's measured height is 0 before layout, so banner sizing waits for the
		// first global layout pass.
		scroll.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The listener removes itself first so later layout passes, including the
						// one caused by setLayoutParams below, do not build the banner again; the
						// older name is the only one available before API 16.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							scroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						} else {
							scroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}

						int scroll_height = scroll.getMeasuredHeight();

						//in dp
						int cell_size_dp = getCellSizeDp(item);

						//we know scroll height, cell height , banner height
						final RelativeLayout parent_banners = rootView.findViewById(R.id.cont_parent_banner);
						final RelativeLayout container_banner = rootView.findViewById(R.id.cont_banner);

				  	    banner = SmartBannerView.buildBannerWithSettings(GlobalSingleton.getInstance().getActivity(), GlobalSingleton.smartBannersMap.get(banner_id), container_banner);
						int banner_padding_px = AppUtils.calculateListPaddingTop_PX_BasedOnBannerRatioMargins_DP(banner, getBaseActivity());

						// Turns the dp estimate into pixels with the screen density: for example 2
						// predictions give 260 dp, which is 780 px at density 3.
						int cell_size_px = (int) AppUtils.convertDpToPixel(cell_size_dp, getBaseActivity());

						// Example: scroll height 1800 px, banner padding 300 px and cell 780 px
						// give 1080 px, which is below 1800, so the banner area becomes 1800 - 780
						// = 1020 px.
						int padding_total_px = banner_padding_px + cell_size_px;

						//stretch the banner area over the height the cell leaves free
						if(padding_total_px < scroll_height) {
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) parent_banners.getLayoutParams();
							// Otherwise the banner area keeps the height from the layout.
							params.height = scroll_height - cell_size_px;
							parent_banners.setLayoutParams(params);
						}
					}
				});
	}

	/**
	 * Estimated cell height: 150 dp for the main block plus 55 dp per prediction row, so 3
	 * predictions give 315 dp.
	 */
	private int getCellSizeDp(Tip item) {
		// A null array is replaced on the tip itself, so later readers of predictions can take its
		// length.
		if(item.predictions == null) item.predictions = new Prediction[0];
		return 150 + item.predictions.length * 55;
	}

	View get_content(Tip obj) {
		View v = View.inflate(getContext(), R.layout.cell_game_extra, null);

		TextView date = v.findViewById(R.id.date);
		TextView country = v.findViewById(R.id.country);
		TextView teams = v.findViewById(R.id.teams);
		TextView scores = v.findViewById(R.id.scores);
		TextView prediction = v.findViewById(R.id.prediction);
		TextView odd = v.findViewById(R.id.odd);
		TextView win_rate = v.findViewById(R.id.win_rate);
		ImageView img_sofa = v.findViewById(R.id.img_sofa);
		ImageView img_won = v.findViewById(R.id.img_won);
		ImageView img_sport = v.findViewById(R.id.sport);
		TextView txt_date_top = v.findViewById(R.id.date_top);

		View parent_obf_cell = v.findViewById(R.id.obf_layer);

		TextView txt_obf = v.findViewById(R.id.txt_obf);

		TextView txt_finished = v.findViewById(R.id.txt_finished);
		TextView txt_push = v.findViewById(R.id.txt_push);

		View parent_no_games = v.findViewById(R.id.parent_no_games);
		View parent_fin = v.findViewById(R.id.parent_fin);

		//NO GAMES
		TextView txt_date_no_games = v.findViewById(R.id.date_no_games);
		ImageView img_no_games = v.findViewById(R.id.img_no_games);

		String today = AppUtils.getTodayStringDateFormatTip();

		// When datesCompare finds that the tip is not today's, the "no games" section is shown
		// with today's date.
		if(AppUtils.datesCompare(today, obj.formattedTime)) {
			txt_date_no_games.setText(today);
			parent_no_games.setVisibility(View.VISIBLE);
		} else {
			parent_no_games.setVisibility(View.GONE);
		}

		//top padding
		RelativeLayout parent_padding = v.findViewById(R.id.padding_top);
		// Collapses the top padding block to zero height; the cast needs this view's parent to be
		// a RelativeLayout.
		setHeightPXForLayer(parent_padding, 0);

		img_sport.setImageResource(get_image_res_id_by_sport(obj.sport));

		final View rate_layer = v.findViewById(R.id.rate_layer);

		// A tap opens the rating flow, then hides the layer 5 seconds later; the Handler is made
		// on the click's thread and posts back to it.
		rate_layer.setOnClickListener(view -> {
             AppUtils.rateUs(getContext());
             new Handler().postDelayed(() -> rate_layer.setVisibility(View.GONE), 5000);
         });

		v.findViewById(R.id.close_rate).setOnClickListener(view -> rate_layer.setVisibility(View.GONE));

		if(!AppUtils.getDidRate(getContext())) rate_layer.setVisibility(View.VISIBLE);
		else rate_layer.setVisibility(View.GONE);

		// The token only decides which locked-cell message is shown: a missing token asks to log
		// in, any stored token asks for a subscription.
		SharedPreferences prefs = GlobalSingleton.getInstance().getActivity().getSharedPreferences(GlobalSingleton.PREFS, Context.MODE_PRIVATE);
		String token = prefs.getString("token", null);

		//obfuscated or not
		if(obj.obfuscated) {
			parent_obf_cell.setVisibility(View.VISIBLE);
			if (token == null) txt_obf.setText("Create an account or login to view this game");
			else txt_obf.setText("Buy a subscription to view this game");
		} else {
			parent_obf_cell.setVisibility(View.GONE);
		}
		// Attached even for unlocked tips, but a GONE view receives no clicks.
		parent_obf_cell.setOnClickListener(view -> EventBus.getDefault().post(new GameCellObfuscatedClick()));

		// Captured before the push override below, so this cell's badge uses the value the tip
		// arrived with.
		String g_win = obj.win;

		txt_date_top.setVisibility(View.VISIBLE);
		// The time must contain a space; only the second space-separated token is shown.
		date.setText(obj.time.split(" ")[1]);
		txt_date_top.setText(obj.formattedTime);
		// For example "Spain: La Liga" is shown on two lines.
		country.setText(obj.league.replace(":", "\n"));
		teams.setText(obj.title.replace(" - ", "\n"));
		scores.setText(obj.getScoreUpper() + "\n" + obj.getScoreLower());
		prediction.setText(obj.prediction);
		odd.setText(obj.odd);

		// A percent of 0 is derived from the odd as 106 divided by the odd, capped at 99; an empty
		// odd leaves it at 0 and the odd must otherwise parse as a number.
		if(obj.percent == 0) {
			if(obj.odd.length() > 0) {
				if(obj.odd.toLowerCase().contains("push"))
				{
					// Only the spellings "push" and "Push" are stripped before parsing.
					String oddnum = obj.odd.replaceAll("push", "");
					oddnum = oddnum.replaceAll("Push", "");
					oddnum = oddnum.trim();

					float odd_float = Float.parseFloat(oddnum);
					// Example: "2.00 push" parses to 2.0, and 100 * 1.06 / 2.0 gives 53.
					obj.percent = Math.min((int)(100*(1.06/odd_float)), 99);
				}
				else
				{
					// Example: "1.80" gives 100 * 1.06 / 1.8 = 58.9, truncated to 58.
					obj.percent = Math.min((int)(100*(1.06/Float.parseFloat(obj.odd))), 99);
				}
			}
		}

		win_rate.setText(obj.percent + "%");

		if(obj.odd.toLowerCase().contains("push"))
		{ //consider it a Push already
			// This changes only the stored tip; the badge below still reads g_win.
			obj.win = "2";
		}

		int winint = -1;
		// A null or non-numeric win leaves -1, which selects the not-finished branch.
		try {
			winint = Integer.parseInt(g_win);
		} catch(Exception e) { }

		// A number other than 0, 1 or 2 still shows the finished panel but leaves the badge image
		// as the layout has it.
		if(winint != -1) {
			parent_fin.setVisibility(View.VISIBLE);
			if (winint == 1) {
				img_won.setImageResource(R.drawable.w_won);
				txt_push.setVisibility(View.GONE);
			} else if (winint == 0) {
				img_won.setImageResource(R.drawable.w_lost);
				txt_push.setVisibility(View.GONE);
			} else if (winint == 2) {
				img_won.setImageResource(R.drawable.w_push);
				txt_push.setVisibility(View.VISIBLE);
			}

			img_sofa.setVisibility(View.GONE);
			txt_finished.setVisibility(View.VISIBLE);
		}
		else
		{
			parent_fin.setVisibility(View.GONE);
			// Clears any badge image so the unfinished cell shows none.
			img_won.setImageBitmap(null);
			img_sofa.setVisibility(View.VISIBLE);
			txt_finished.setVisibility(View.INVISIBLE);
			txt_push.setVisibility(View.GONE);
		}

		// The cast requires the fragment's context to be a BaseActivity.
		img_sofa.setOnClickListener(view -> AppUtils.livescoreAction((BaseActivity) getContext()));

		fillMultiplePredictions(v, obj);

		return v;
	}

	private void fillMultiplePredictions(View parent, Tip tip) {
		View container_1 = parent.findViewById(R.id.right_bottom_container_1);
		View container_2 = parent.findViewById(R.id.right_bottom_container_2);
		View container_3 = parent.findViewById(R.id.right_bottom_container_3);
		View container_4 = parent.findViewById(R.id.right_bottom_container_4);

		// Same normalization as getCellSizeDp, so the row count here matches the height estimate.
		if(tip.predictions == null) tip.predictions = new Prediction[]{};

		Prediction p;

		TextView odd;
		TextView p_text;
		TextView win_rate;

		// All rows start hidden so only the ones the switch reaches become visible.
		container_1.setVisibility(View.GONE);
		container_2.setVisibility(View.GONE);
		container_3.setVisibility(View.GONE);
		container_4.setVisibility(View.GONE);

		// The cases have no breaks, so each one falls through to the lower rows: length 3 fills
		// rows 3, 2 and 1, while length 0 or more than 4 leaves all four hidden.
		switch(tip.predictions.length) {
			 case 4:
			 	container_4.setVisibility(View.VISIBLE);
			 	p = tip.predictions[3];
				odd = parent.findViewById(R.id.odd_4);
				p_text = parent.findViewById(R.id.prediction_4);
				win_rate = parent.findViewById(R.id.win_rate_4);
				odd.setText(AppUtils.formatOdd(p.c));
				p_text.setText(p.p);
				win_rate.setText(AppUtils.getWinRateForOdd(p.c));
			 case 3:
			 	container_3.setVisibility(View.VISIBLE);
			 	p = tip.predictions[2];
				odd = parent.findViewById(R.id.odd_3);
				p_text = parent.findViewById(R.id.prediction_3);
				win_rate = parent.findViewById(R.id.win_rate_3);
				odd.setText(AppUtils.formatOdd(p.c));
				p_text.setText(p.p);
				win_rate.setText(AppUtils.getWinRateForOdd(p.c));
			 case 2:
			 	container_2.setVisibility(View.VISIBLE);
			 	p = tip.predictions[1];
				odd = parent.findViewById(R.id.odd_2);
				p_text = parent.findViewById(R.id.prediction_2);
				win_rate = parent.findViewById(R.id.win_rate_2);
				odd.setText(AppUtils.formatOdd(p.c));
				p_text.setText(p.p);
				win_rate.setText(AppUtils.getWinRateForOdd(p.c));
			 case 1:
			 	container_1.setVisibility(View.VISIBLE);
			 	p = tip.predictions[0];
				odd = parent.findViewById(R.id.odd_1);
				p_text = parent.findViewById(R.id.prediction_1);
				win_rate = parent.findViewById(R.id.win_rate_1);
				odd.setText(AppUtils.formatOdd(p.c));
				p_text.setText(p.p);
				win_rate.setText(AppUtils.getWinRateForOdd(p.c));
		}
	}

	/**
	 * Replaces only the height, keeping the layer's other RelativeLayout parameters.
	 */
	private void setHeightPXForLayer(RelativeLayout lay, int heightpx) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lay.getLayoutParams();
		params.height = heightpx;
		lay.setLayoutParams(params);
	}

	private void initBlank() {
		parent_blank = rootView.findViewById(R.id.parent_blank);
		parent_blank.setVisibility(View.GONE);
	}

	/**
	 * With no banner map, it returns before building anything and padding_top keeps its current
	 * value.
	 */
	void initBanners() {
		RelativeLayout container_banner = rootView.findViewById(R.id.cont_banner);

		if(GlobalSingleton.smartBannersMap == null) return;

		banner = SmartBannerView.buildBannerWithSettings(GlobalSingleton.getInstance().getActivity(), GlobalSingleton.smartBannersMap.get(banner_id), container_banner);
		padding_top = AppUtils.calculateListPaddingTop_PX_BasedOnBannerRatioMargins_DP(banner, getBaseActivity());
	}

	void showBlank() {
		parent_blank.setVisibility(View.VISIBLE);
	}

	private void hideBlank() {
		parent_blank.setVisibility(View.GONE);
	}

	/**
	 * Sport codes 1 to 8 map to their own icons; any other code gets the generic icon.
	 */
	private int get_image_res_id_by_sport(int sport) {
		switch(sport) {
			case 1: return R.drawable.w_s_soccer;
			case 2: return R.drawable.w_s_tennis;
			case 3: return R.drawable.w_s_basketball;
			case 4: return R.drawable.w_s_hockey;
			case 5: return R.drawable.w_s_handball;
			case 6: return R.drawable.w_s_volley;
			case 7: return R.drawable.w_s_baseball;
			case 8: return R.drawable.w_s_snooker;
			default: return R.drawable.w_s_all_2;
		}
	}
}
