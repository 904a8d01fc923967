/*
 * Runs a two-tab screen for the user's feedback entries. One tab submits a new entry made of a
 * problem type picked from a list and free text. The other tab steps through entries fetched from
 * the server one at a time and sends a star rating and comment for the entry on screen. Entries
 * live in al_fb as EapFB objects, and indexNow marks the one drawn into the shared views under
 * vRoot. onCreate binds views and listeners before FBList runs, because its response handler
 * redraws those views through FBUI and Rating.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_EapFB extends AppCompatActivity {
	/**
	 * The activity's own context, passed to every dialog, Post request and toast here.
	 */
	Context ct=this;
	Button btn_back, btn_done, btn_update;
	RelativeLayout rl_1, rl_2, rl_main_1, rl_main_2, rl_kind, rl_left, rl_right;
	TextView tv_kind;
	LinearLayout ll_main;
	View v_1, v_2;
	ImageView iv_star_01, iv_star_02, iv_star_03, iv_star_04, iv_star_05;
	EditText et_fb, et_com;
	View vRoot;

	/**
	 * Entries from the last successful list response, in server order; FBList refills it on each
	 * call.
	 */
	ArrayList<EapFB> al_fb=new ArrayList<>();
	/**
	 * Star count picked for the update form: 0 means none picked, and 1 to 5 come from the star
	 * listeners; EapFBUpdate refuses to send 0.
	 */
	int rating=0;
	/**
	 * Position in al_fb of the entry on screen; only FBUI changes it, and only to an index inside
	 * the list.
	 */
	int indexNow=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_eapfb);
		// setUI binds the fields that setActions and FBList use, so these calls must keep this
		// order.
		InitUI();
		setUI();
		setActions();
		FBList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records this activity in SpaQall's static ctnow each time it comes back to the
		// foreground.
		SpaQall.ctnow=this;
	}

	void InitUI(){
		// The window root is kept so EapFB.updateUI can find the detail views of the browse tab.
		vRoot=findViewById(android.R.id.content).getRootView();
		SpaQall.InitLanUI(ct, vRoot);
		TextView tv1103=findViewById(R.id.tv_en_1103_2);
		TextView tv1106=findViewById(R.id.tv_en_1106_2);
		TextView tv1107=findViewById(R.id.tv_en_1107_2);
		TextView tv_title=findViewById(R.id.tv_title);
		tv1103.setText(SpaQall.getLA("en_1103"));
		tv1106.setText(SpaQall.getLA("en_1106"));
		tv1107.setText(SpaQall.getLA("en_1107"));
		tv_title.setText(User.me.eapCompName);
	}
	void setUI(){
		btn_back=(Button)findViewById(R.id.btn_back);
		btn_done=(Button)findViewById(R.id.btn_done);
		btn_update=(Button)findViewById(R.id.btn_update);
		rl_1=(RelativeLayout)findViewById(R.id.rl_1);
		rl_2=(RelativeLayout)findViewById(R.id.rl_2);
		rl_main_1=(RelativeLayout)findViewById(R.id.rl_main_1);
		rl_main_2=(RelativeLayout)findViewById(R.id.rl_main_2);
		rl_kind=(RelativeLayout)findViewById(R.id.rl_kind);
		tv_kind=(TextView)findViewById(R.id.tv_kind);
		v_1=findViewById(R.id.v_1);
		v_2=findViewById(R.id.v_2);
		et_fb=(EditText)findViewById(R.id.et_fb);
		et_com=(EditText)findViewById(R.id.et_com);
		ll_main=(LinearLayout)findViewById(R.id.ll_main);
		rl_right=(RelativeLayout)findViewById(R.id.rl_right);
		rl_left=(RelativeLayout)findViewById(R.id.rl_left);
		iv_star_01 = (ImageView) findViewById(R.id.iv_star_01);
		iv_star_02 = (ImageView) findViewById(R.id.iv_star_02);
		iv_star_03 = (ImageView) findViewById(R.id.iv_star_03);
		iv_star_04 = (ImageView) findViewById(R.id.iv_star_04);
		iv_star_05 = (ImageView) findViewById(R.id.iv_star_05);
		InitInputUI();
	}
	void InitInputUI(){
		// Tag 0 means no problem type is chosen yet; EapFBCreate blocks a submit while it is 0,
		// and the picker dialog replaces it with the chosen id.
		tv_kind.setTag(0);
		tv_kind.setText(SpaQall.getLA("en_1052"));
		// The localized hint has "####" replaced by "1000" before it is shown.
		et_fb.setHint(SpaQall.getLA("en_562").replace("####", "1000"));
		et_fb.setText("");
	}
	void Rating(int x){
		// Star n is filled when rating is at least n; for example Rating(3) fills stars 1 to 3 and
		// empties 4 and 5, and Rating(0) empties all five.
		rating=x;
		iv_star_01.setImageResource((rating>0)?R.mipmap.star_gold_full:R.mipmap.star_gold_empty);
		iv_star_02.setImageResource((rating>1)?R.mipmap.star_gold_full:R.mipmap.star_gold_empty);
		iv_star_03.setImageResource((rating>2)?R.mipmap.star_gold_full:R.mipmap.star_gold_empty);
		iv_star_04.setImageResource((rating>3)?R.mipmap.star_gold_full:R.mipmap.star_gold_empty);
		iv_star_05.setImageResource((rating>4)?R.mipmap.star_gold_full:R.mipmap.star_gold_empty);
	}
	void setActions(){
		iv_star_01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Rating(1);
			}
		});
		iv_star_02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Rating(2);
			}
		});
		iv_star_03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Rating(3);
			}
		});
		iv_star_04.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Rating(4);
			}
		});
		iv_star_05.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Rating(5);
			}
		});

		rl_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// FBUI ignores an index past either end, so at the last entry this only clears the
				// picked stars.
				FBUI(indexNow+1);
			}
		});
		rl_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FBUI(indexNow-1);
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A submit first asks for confirmation; EapFBCreate runs only on OK, and the
				// dialog closes even when validation stops the request.
				D_YN d_yn=new D_YN(ct);
				d_yn.tv_title.setText(SpaQall.getLA("en_1153"));
				d_yn.tv_subTitle.setText(SpaQall.getLA("en_1154"));
				d_yn.iv_photo.setImageResource(R.mipmap.remind);
				d_yn.lsn=new D_YN.LSN() {
					@Override
					public void run_ok() {
						EapFBCreate();
						d_yn.dismiss();
					}
				};
				d_yn.show();
			}
		});
		btn_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EapFBUpdate();
			}
		});
		rl_kind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				D_Select_Single d_ss=new D_Select_Single(ct);
				d_ss.tv_title.setText(SpaQall.getLA("en_1052"));
				// Each item is a JSONObject with "id" and "name"; the chosen id goes into the tag
				// of tv_kind and the name into its text.
				d_ss.loadList(SpaQall.ja_eapCompProbType);
				d_ss.lsn=new D_Select_Single.LSN() {
					@Override
					public void run_select(Object o) {
						try {
							JSONObject jo=(JSONObject)o;
							int id=jo.getInt("id");
							String name=jo.getString("name");
							tv_kind.setTag(id);
							tv_kind.setText(name);
							d_ss.dismiss();
						}catch (Exception e){
							// If the item lacks either key, the tag and text stay as before and
							// the dialog stays open.
							All.Logd("1525=>"+e.toString());
						}
					}
				};
				d_ss.show();
			}
		});
		rl_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewChange(true);
			}
		});
		rl_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewChange(false);
			}
		});
		// The screen starts on the submit tab.
		ViewChange(true);
	}
	void ViewChange(Boolean bl){
		// true shows v_1 and rl_main_1 and hides v_2 and rl_main_2, and false does the reverse, so
		// one tab's marker and panel are visible at a time.
		v_1.setVisibility(bl?View.VISIBLE:View.GONE);
		rl_main_1.setVisibility(bl?View.VISIBLE:View.GONE);
		v_2.setVisibility(!bl?View.VISIBLE:View.GONE);
		rl_main_2.setVisibility(bl?View.GONE:View.VISIBLE);
	}
	void FBUI(int x){
		// The picked stars are cleared on every call, even when the index is rejected, so moving
		// between entries drops a rating that was not sent.
		Rating(0);
		// With 3 entries, x = -1 or x = 3 leaves indexNow and the detail views unchanged; with no
		// entries nothing is drawn.
		if (x>=0&&x<al_fb.size()){
			indexNow=x;
			al_fb.get(indexNow).updateUI(ct, vRoot);
		}
	}
	void FBList(){
		D_Loading load=new D_Loading(ct);
		load.show();
		Post post=new Post(ct, All.rootUrl+"/API.php?ReqType=EapFeedback_List");
		post.postListener=new Post.PostListener() {
			@Override
			public void OnFinish(String s) {
				try{
					// The loading dialog closes before parsing, so it also closes when the
					// response is not valid JSON.
					load.dismiss();
					JSONObject jo=new JSONObject(s);
					if (jo.getBoolean("Result")){
						// The old list is cleared so a reload after a create replaces the entries
						// instead of appending to them.
						al_fb.clear();
						JSONArray ja=jo.getJSONArray("ja_feedback");
						// The browse area is hidden when the server returns no entries.
						ll_main.setVisibility((ja.length()==0)?View.GONE:View.VISIBLE);

						for (int i=0;i<ja.length();i++){
							JSONObject joo=ja.getJSONObject(i);
							EapFB fb=new EapFB();
							fb.setByJO(joo);
							al_fb.add(fb);
						}
						// Every reload shows the first entry again.
						FBUI(0);
					}else{
						All.toast(jo.getString("Msg"), ct);
					}
				}catch (Exception e){
					// Parse errors are only logged; al_fb may then hold only the entries read
					// before the error.
					All.Logd("1144873=>"+e.toString());
				}
			}
		};
		post.GO();
	}
	void EapFBUpdate(){

		// Both a star rating and a non-blank comment are required; otherwise a fixed message is
		// shown and nothing is sent.
		if (rating==0||et_com.getText().toString().trim().isEmpty()){
			All.toast("尚未填完資料", ct);
			return;
		}

		D_Loading load=new D_Loading(ct);
		load.show();
		Post post=new Post(ct, All.rootUrl+"/API.php?ReqType=EapFeedback_Update");
		// The id sent is that of the entry on screen, al_fb at indexNow.
		post.AddField("eapFeedbackId", ""+al_fb.get(indexNow).id);
		post.AddField("comment", et_com.getText().toString().trim());
		post.AddField("rating", ""+rating);
		post.postListener=new Post.PostListener() {
			@Override
			public void OnFinish(String s) {
				try{
					load.dismiss();
					JSONObject jo=new JSONObject(s);
					if (jo.getBoolean("Result")){
						JSONObject joo=jo.getJSONObject("eapFeedback");
						// The server returns the updated record; it is parsed into the same EapFB
						// object and redrawn, then the stars and comment box are reset.
						al_fb.get(indexNow).setByJO(joo);
						al_fb.get(indexNow).updateUI(ct, vRoot);
						Rating(0);
						et_com.setText("");
						All.toast(SpaQall.getLA("en_38"), ct);
					}else{
						All.toast(jo.getString("Msg"), ct);
					}
				}catch (Exception e){
					All.Logd("10273=>"+e.toString());
				}
			}
		};
		post.GO();
	}
	void EapFBCreate(){

		// The tag is always an Integer, either 0 from InitInputUI or a chosen id, so the cast
		// holds; a type and non-blank text are both required.
		if (((int)tv_kind.getTag())==0||et_fb.getText().toString().trim().isEmpty()){
			All.toast("尚未填完資料", ct);
			return;
		}

		D_Loading load=new D_Loading(ct);
		load.show();
		Post post=new Post(ct, All.rootUrl+"/API.php?ReqType=EapFeedback_Create");
		// The chosen type id is sent as a decimal string.
		post.AddField("probTypeId", ""+tv_kind.getTag());
		post.AddField("context", et_fb.getText().toString().trim());
		post.postListener=new Post.PostListener() {
			@Override
			public void OnFinish(String s) {
				try{
					load.dismiss();
					JSONObject jo=new JSONObject(s);
					if (jo.getBoolean("Result")){
						// On success the form is reset and the list is fetched again, so the new
						// entry appears and the first entry is shown.
						InitInputUI();
						FBList();
						All.toast(SpaQall.getLA("en_38"), ct);
					}else{
						All.toast(jo.getString("Msg"), ct);
					}
				}catch (Exception e){
					All.Logd("10273=>"+e.toString());
				}
			}
		};
		post.GO();
	}

	/**
	 * One feedback record: setByJO copies fields from a server JSON object and updateUI draws them
	 * into the browse tab's views.
	 */
	class EapFB{

		int id, userId, compActId, probTypeId;
		int rating=0;
		String createTime, context, compReply, comment, compReplyTime
		, compName, probName;

		/**
		 * JSONObject.isNull is true for both a missing key and a JSON null, so such keys leave the
		 * field's current value; this matters when an update response is parsed into an existing
		 * object.
		 */
		void setByJO(JSONObject jo){
			try{
				// Each field has its own try, so a value of the wrong type is logged and skipped
				// without stopping the later fields.
				try{if (!jo.isNull("id")) id=jo.getInt("id");}catch (Exception e){All.Logd("1585=>"+e.toString());}
				try{if (!jo.isNull("userId")) userId=jo.getInt("userId");}catch (Exception e){All.Logd("4260=>"+e.toString());}
				try{if (!jo.isNull("compActId")) compActId=jo.getInt("compActId");}catch (Exception e){All.Logd("8102=>"+e.toString());}
				try{if (!jo.isNull("probTypeId")) probTypeId=jo.getInt("probTypeId");}catch (Exception e){All.Logd("6978=>"+e.toString());}
				try{if (!jo.isNull("rating")) rating=jo.getInt("rating");}catch (Exception e){All.Logd("9739=>"+e.toString());}
				try{if (!jo.isNull("createTime")) createTime=jo.getString("createTime");}catch (Exception e){All.Logd("6849=>"+e.toString());}
				try{if (!jo.isNull("context")) context = jo.getString("context");}catch (Exception e){All.Logd("5530=>"+e.toString());}
				try{if (!jo.isNull("compReply")) compReply = jo.getString("compReply");}catch (Exception e){All.Logd("2693=>"+e.toString());}
				try{if (!jo.isNull("comment")) comment = jo.getString("comment");}catch (Exception e){All.Logd("8384=>"+e.toString());}
				try{if (!jo.isNull("compReplyTime")) compReplyTime = jo.getString("compReplyTime");}catch (Exception e){All.Logd("9779=>"+e.toString());}
				try{if (!jo.isNull("compName")) compName = jo.getString("compName");}catch (Exception e){All.Logd("8883=>"+e.toString());}
				try{if (!jo.isNull("probName")) probName = jo.getString("probName");}catch (Exception e){All.Logd("2953=>"+e.toString());}
			}catch (Exception e){All.Logd("1112=>"+e.toString());}
		}
		void updateUI(Context mContext, View root){
			LinearLayout ll_reply=(LinearLayout)root.findViewById(R.id.ll_reply);
			LinearLayout ll_comment=(LinearLayout)root.findViewById(R.id.ll_comment);
			TextView tv_EapFB_createTime=(TextView)root.findViewById(R.id.tv_EapFB_createTime);
			TextView tv_EapFB_context=(TextView)root.findViewById(R.id.tv_EapFB_context);
			TextView tv_EapFB_compReply=(TextView)root.findViewById(R.id.tv_EapFB_compReply);
			TextView tv_EapFB_compReplyTime=(TextView)root.findViewById(R.id.tv_EapFB_compReplyTime);
			TextView tv_EapFB_probName=(TextView)root.findViewById(R.id.tv_EapFB_probName);
			TextView tv_EapFB_comment=(TextView)root.findViewById(R.id.tv_EapFB_comment);
			ImageView iv_01=(ImageView) root.findViewById(R.id.iv_01);
			ImageView iv_02=(ImageView) root.findViewById(R.id.iv_02);
			ImageView iv_03=(ImageView) root.findViewById(R.id.iv_03);
			ImageView iv_04=(ImageView) root.findViewById(R.id.iv_04);
			ImageView iv_05=(ImageView) root.findViewById(R.id.iv_05);

			// The reply panel shows only when there is a reply and no comment yet, and the comment
			// panel shows whenever a comment exists.
			if (ll_reply!=null) ll_reply.setVisibility((compReply!=null&&comment==null)?View.VISIBLE:View.GONE);
			if (ll_comment!=null) ll_comment.setVisibility((comment!=null)?View.VISIBLE:View.GONE);
			// Shows the first 10 characters of createTime, so it must be non-null and at least 10
			// characters long.
			if (tv_EapFB_createTime!=null) tv_EapFB_createTime.setText(createTime.substring(0, 10));
			if (tv_EapFB_context!=null) tv_EapFB_context.setText(context);
			if (tv_EapFB_compReply!=null) tv_EapFB_compReply.setText(compReply);
			// A missing reply time shows as empty text; otherwise its first 10 characters are
			// shown.
			if (tv_EapFB_compReplyTime!=null) tv_EapFB_compReplyTime.setText((compReplyTime==null)?"":compReplyTime.substring(0, 10));
			if (tv_EapFB_probName!=null) tv_EapFB_probName.setText(probName);
			if (tv_EapFB_comment!=null) tv_EapFB_comment.setText(comment);

			// The stored rating uses the same thresholds as Rating, filling star n when rating is
			// at least n.
			iv_01.setImageResource((rating>0)?R.mipmap.star_gold_full:R.mipmap.star_gold_empty);
			iv_02.setImageResource((rating>1)?R.mipmap.star_gold_full:R.mipmap.star_gold_empty);
			iv_03.setImageResource((rating>2)?R.mipmap.star_gold_full:R.mipmap.star_gold_empty);
			iv_04.setImageResource((rating>3)?R.mipmap.star_gold_full:R.mipmap.star_gold_empty);
			iv_05.setImageResource((rating>4)?R.mipmap.star_gold_full:R.mipmap.star_gold_empty);

		}
	}

}
