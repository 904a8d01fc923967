/*
 * Loads the user's rate-adjustment data from the server, shows it as rate-level rows and
 * profit-sharing rows, and lets the user choose a new rate in a dialog and post it back. onCreate
 * copies the static profile flag, binds views in setUI, and wires buttons and mode-dependent
 * visibility in setActions. It then calls reload, which requests RateAdjust_Get and keeps the
 * response in joR and the two arrays before updateUI fills both lists. rateSelect reads its bounds
 * from joR, so it only works after a successful reload, and ok posts the shown rate and updates
 * User.me.cost.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_AdjustRate extends AppCompatActivity {
	Context ct = this;
	Button btn_back, btn_rate, btn_ok;
	TextView tv_hour, tv_rate, tv_qpm, tv_title;
	LinearLayout ll_rateRange, ll_profitSharing, ll_chatting, ll_rating, ll_cp;
	RelativeLayout rl_sharing, rl_choose, rl_ok;
	ScrollView src;
	/**
	 * Inclusive bounds of the selectable rate, copied from joR each time rateSelect runs.
	 */
	int rateLow, rateHigh;
	/**
	 * Stays null until reload gets a successful response; rateSelect before that throws inside its
	 * try and is only logged.
	 */
	JSONObject joR;
	JSONArray ja_rateRange, ja_ps;
	/**
	 * Snapshot of the shared flag taken once at creation; it picks the profile-only layout, the
	 * title and the Tip filtering.
	 */
	Boolean FromProfile = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_adjustrate);
		// Must be read before setActions, which uses it to hide sections and choose the title.
		FromProfile = Static_Data.RateClickFromProfile;

		setUI();
		setActions();
		reload();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SpaQall.ctnow = this;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared flag so the next opening shows the full screen unless a caller sets it
		// again.
		Static_Data.RateClickFromProfile = false;
	}

	void setUI(){
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_rate = (Button)findViewById(R.id.btn_rate);
		btn_ok = (Button)findViewById(R.id.btn_ok);
		tv_hour = (TextView)findViewById(R.id.tv_hour);
		tv_rate = (TextView)findViewById(R.id.tv_rate);
		tv_qpm = (TextView)findViewById(R.id.tv_qpm);
		tv_title = (TextView)findViewById(R.id.tv_title);
		ll_rateRange = (LinearLayout)findViewById(R.id.ll_rateRange );
		ll_profitSharing = (LinearLayout)findViewById(R.id.ll_profitSharing );
		ll_chatting = (LinearLayout)findViewById(R.id.ll_chatting );
		ll_rating = (LinearLayout)findViewById(R.id.ll_rating);
		ll_cp = (LinearLayout)findViewById(R.id.ll_cp);
		rl_sharing = (RelativeLayout)findViewById(R.id.rl_sharing);
		rl_choose = (RelativeLayout)findViewById(R.id.rl_choose);
		rl_ok = (RelativeLayout)findViewById(R.id.rl_ok);
		src = (ScrollView)findViewById(R.id.src);

		// Empties both containers so they hold only the rows that updateUI inflates.
		ll_rateRange.removeAllViews();
		ll_profitSharing.removeAllViews();

	}

	void setActions(){
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_rate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rateSelect();
			}
		});

		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ok();
			}
		});
		// In profile mode only the rate and profit sharing lists stay visible.
		ll_chatting.setVisibility(FromProfile? View.GONE: View.VISIBLE);
		ll_rating.setVisibility(FromProfile? View.GONE: View.VISIBLE);
		ll_cp.setVisibility(FromProfile? View.GONE: View.VISIBLE);
		rl_sharing.setVisibility(FromProfile? View.GONE: View.VISIBLE);
		rl_choose.setVisibility(FromProfile? View.GONE: View.VISIBLE);
		rl_ok.setVisibility(FromProfile? View.GONE: View.VISIBLE);

		// Profile mode and full mode use different localized title keys.
		tv_title.setText(SpaQall.getLA(FromProfile? "en_780" : "en_241"));
	}

	void reload(){
		String url = All.rootUrl + "/API.php?ReqType=RateAdjust_Get";
		final D_Loading load = new D_Loading(ct);
		load.show();
		
		Post post = new Post(ct, url);
		post.postListener = new Post.PostListener() {
			@Override
			public void OnFinish(String result) {
				try{
					// Dismissed before parsing, so the spinner closes even when the response is
					// not valid JSON.
					load.dismiss();
					JSONObject jb = new JSONObject(result);
					if(jb.getBoolean("Result")){
						
						// The whole response is kept because rateSelect later reads rateLow and
						// rateHigh from it.
						joR = jb;
						ja_rateRange = jb.getJSONArray("ar_rateRange");
						ja_ps = jb.getJSONArray("ar_profitSharing");
						updateUI();
					}
					else{
						// On a false Result the server message is shown and both lists stay empty.
						All.toast(jb.getString("Msg"), ct);
					}
				}
				catch(Exception e){
					All.Logd("19646=>" + e.toString());
				}
			}
		};

		post.GO();
	}

	void updateUI(){
		try{
			tv_hour.setText(joR.getString("chatTime"));
			// Shows the locally cached cost rather than a server field; rateSelect and ok both
			// read the rate back from this text.
			tv_rate.setText("" + User.me.cost);
			/**1. rate level list */
			rateLevelList();

			/**2. profit sharing list */
			profitSharingList();

			/** is from profile page => scroll to profit sharing*/
			if(FromProfile){
				// Posting defers the scroll until the views are laid out, so the rows just added
				// count toward the scroll height.
				src.post(new Runnable() {
					@Override
					public void run() {
						src.fullScroll(View.FOCUS_DOWN);
					}
				});
			}
		}
		catch(Exception e){
			All.Logd("1145=>" + e.toString());
		}
	}

	void rateLevelList(){
		try{
			// A row missing any key throws and stops the loop; rows added before it remain.
			for (int i = 0; i < ja_rateRange.length(); i++) {
				JSONObject jo = ja_rateRange.getJSONObject(i);
				View row = LayoutInflater.from(ct).inflate(R.layout.row_raterange, null);

				String levelName = jo.getString("levelName");
				String timeName = jo.getString("timeName");
				String rateL = jo.getString("rateLow");
				String rateH = jo.getString("rateHigh");

				// Level 1 uses fixed strings. Other levels fill templates: for levelName "3",
				// timeName "30", rateLow "20" and rateHigh "40", the first "1" becomes "3", the
				// first "10" becomes "30", and the two "####" become "20" and "40" in order.
				String lv = SpaQall.getLA("en_257").replaceFirst("1", levelName);
				String time = SpaQall.getLA(levelName.equals("1") ? "en_243" : "en_244");
				if(!levelName.equals("1")){
					time = time.replaceFirst("10", timeName);
				}
				String range = SpaQall.getLA(levelName.equals("1") ? "en_248" : "en_741");
				if(!levelName.equals("1")){
					range = range.replaceFirst("####", rateL).replaceFirst("####", rateH);
				}

				((TextView)row.findViewById(R.id.tv_lv)).setText(lv);
				((TextView)row.findViewById(R.id.tv_time)).setText(time);
				((TextView)row.findViewById(R.id.tv_range)).setText(range);

				((ImageView)row.findViewById(R.id.iv_reach)).setImageResource(jo.getBoolean("reached") ? R.mipmap.point_blue2 : R.mipmap.point_gray);

				ll_rateRange.addView(row);

			}
		}
		catch(Exception e){
			All.Logd("2125=>" + e.toString());
		}
	}

	void profitSharingList(){
		try{
			for (int i = 0; i < ja_ps.length(); i++) {
				JSONObject jo = ja_ps.getJSONObject(i);
				View row = LayoutInflater.from(ct).inflate(R.layout.row_profitsharing, null);

				/** view get */
				TextView tv_rate = (TextView)row.findViewById(R.id.tv_rate);
				TextView tv_sharing = (TextView)row.findViewById(R.id.tv_sharing);
				ImageView iv_level = (ImageView)row.findViewById(R.id.iv_level);
				RelativeLayout rl_sharing = (RelativeLayout) row.findViewById(R.id.rl_sharing);
				All.PutImage(iv_level, new URL(All.rootUrl + "/upload/memberLevel/" + jo.getString("iconFN")), ct, "1105");

				tv_rate.setText(jo.getString("rateName"));
				tv_sharing.setText(jo.getString("sharingName"));
				// 8 and 0 are the values of View.GONE and View.VISIBLE.
				rl_sharing.setVisibility(FromProfile? 8: 0);

				// In profile mode the row named "Tip" is left out, though its icon load has
				// already started.
				if(!FromProfile || !jo.getString("rateName").equals("Tip")) {
					ll_profitSharing.addView(row);
				}
			}
		}
		catch(Exception e){
			All.Logd("1006=>" + e.toString());
		}
	}

	void rateSelect(){
		try{
			rateLow = joR.getInt("rateLow");
			rateHigh = joR.getInt("rateHigh");
			JSONArray ja = new JSONArray();
			for(int i=rateLow; i<=rateHigh; i++){
				JSONObject jb = new JSONObject();
				jb.put("name", "" + i);
				jb.put("value", i);
				ja.put(jb);
			}

			// If the text is not an integer, the dialog starts with a current rate of 0.
			int myRate = 0;
			try{
				myRate = Integer.parseInt(tv_rate.getText().toString());
			}
			catch(Exception e){}
			final D_Rate rate = new D_Rate(ct, myRate, rateLow, rateHigh);
			rate.show();
			
			rate.tv_title.setText(SpaQall.getLA("en_241"));

			rate.lsn = new D_Rate.LSN() {
				@Override
				public void ok() {
					try{
						// The chosen cost is only shown here; nothing is sent until btn_ok calls
						// ok.
						tv_rate.setText(rate.cost + "");
						tv_qpm.setVisibility(View.VISIBLE);
						rate.dismiss();
					}
					catch(Exception e){
						All.Logd("1441=>" + e.toString());
					}
				}
			};
		}
		catch(Exception e){
			All.Logd("1433=>" + e.toString());
		}
	}

	void ok(){

		final D_Loading load = new D_Loading(ct);
		load.show();
		
		String url = All.rootUrl + "/API.php?ReqType=RateAdjust_Update";
		Post post = new Post(ct, url);
		// Sends whatever tv_rate shows, either the cached cost or the dialog's choice.
		post.AddField("rate", tv_rate.getText().toString());
		post.postListener = new Post.PostListener() {
			@Override
			public void OnFinish(String result) {
				try{
					load.dismiss();
					JSONObject jb = new JSONObject(result);
					if(jb.getBoolean("Result")){
						/** update my cost */
						User.me.cost = jb.getInt("cost");

						All.toast(SpaQall.getLA("en_435"), ct);

						finish();
					}
					else{
						All.toast(jb.getString("Msg"), ct);
					}
				}
				catch(Exception e){
					All.Logd("71946=>" + e.toString());
				}
			}
		};
		post.GO();
	}
}
