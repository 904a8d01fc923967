/*
 * Screen for moving qoins. It shows the user's two qoin balances and reads an int typed into
 * et_text. It asks for confirmation in a D_YN dialog, then posts the value to the server's
 * Qoins_Transfer request. setUI must run before setActions, because the click handlers use the
 * views it looks up. On a successful reply the returned user object refreshes User.me and the
 * screen closes; otherwise the server's message is toasted.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

public class Act_Transfer extends AppCompatActivity {

	Context ct = this;
	User user;
	//UI...
	Button btn_back, btn_done;
	LinearLayout ll_value;
	EditText et_text;
	TextView tv_1, tv_2, tv_3, tv_4;
	TextView tv_qoinsChat, tv_qoinsEarned;

	/**
	 * Amount checked by check_transfer; below 1 it toasts instead of opening the dialog.
	 */
	int cost = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_transfer);

		setUI();
		setActions();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SpaQall.ctnow = this;
	}

	//UI...
	void setUI(){
		btn_back = findViewById(R.id.btn_back);
		btn_done = findViewById(R.id.btn_done);
		ll_value = findViewById(R.id.ll_value);
		et_text = findViewById(R.id.et_text);
		tv_1 = findViewById(R.id.tv_1);
		tv_2 = findViewById(R.id.tv_2);
		tv_3 = findViewById(R.id.tv_3);
		tv_4 = findViewById(R.id.tv_4);
		tv_qoinsChat = findViewById(R.id.tv_qoinsChat);
		tv_qoinsEarned = findViewById(R.id.tv_qoinsEarned);

		// Balances are written once, at creation; they are not refreshed on resume, and a
		// successful transfer closes the screen.
		tv_qoinsChat.setText(""+ User.me.qoinsChat.balance);
		tv_qoinsEarned.setText(""+User.me.qoinsEarned.balance);
	}
	void setActions(){
		btn_back.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		btn_done.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Check();
			}
		});
	}

	//Logic...
	void transUI(int value){
		// Splits value into four decimal digits, thousands down to units: for 2475 the views read
		// 2, 4, 7, 5. A value of 10000 or more puts the whole leading part in tv_1, so 12345 gives
		// 12.
		tv_1.setText(""+value/1000);
		tv_2.setText(""+(value%1000)/100);
		tv_3.setText(""+(value%100)/10);
		tv_4.setText(""+value%10);
	}
	/**
	 * An empty field shows a toast. Text that is not an int shows the same toast.
	 */
	void Check(){
		try {
			String strValue = et_text.getText().toString().trim();
			if(strValue.isEmpty()){
				All.toast(SpaQall.getLA("en_139"),ct);
				return;
			}
			Integer value;
			try {
				value = Integer.parseInt(strValue);
			}catch (NumberFormatException nfe){
				All.toast(SpaQall.getLA("en_139"),ct);
				return;
			}

			// The parsed value is captured by the dialog listener; nothing is sent until the user
			// confirms.
			D_YN transfer = new D_YN(ct);
			transfer.tv_title.setText(SpaQall.getLA("en_121") );
			transfer.tv_subTitle.setText(SpaQall.getLA("en_208")+" : "+ value );
			transfer.iv_photo.setImageResource(R.mipmap.remind);
			transfer.lsn = new D_YN.LSN() {
				@Override
				public void run_ok() {
					transfer(value);
					transfer.dismiss();
				}
			};
			transfer.show();
		}catch (Exception e){}
	}

	void check_transfer(){
		// A cost of 0 or less only toasts. Otherwise the dialog shows cost with three zeros
		// appended as text, so cost 3 reads 3000, and confirming only closes the dialog.
		if(cost<1){
			All.toast(SpaQall.getLA("en_323"),ct);
		}else {
			D_YN transfer = new D_YN(ct);
			transfer.tv_title.setText(SpaQall.getLA("en_121"));
			transfer.tv_subTitle.setText(SpaQall.getLA("en_208")+" : "+cost+"000" );
			transfer.iv_photo.setImageResource(R.mipmap.remind);
			transfer.lsn = new D_YN.LSN() {
				@Override
				public void run_ok() {
					transfer.dismiss();
				}
			};
			transfer.show();
		}
	}
	void transfer(Integer value){
		D_Loading load = new D_Loading(ct);
		load.show();
		// Only the value field is posted with this request.
		Post post = new Post(ct, All.rootUrl+"/API.php?ReqType=Qoins_Transfer");
		post.AddField("value", value+"");
		post.postListener = new Post.PostListener() {
			@Override
			public void OnFinish(String js) {
				try {
					// Dismissed before parsing, so a malformed reply still closes the loading
					// dialog.
					load.dismiss();
					JSONObject jo = new JSONObject(js);
					// A reply that is not JSON or lacks Result lands in the catch, which only
					// logs, leaving the screen open with no toast.
					if(jo.getBoolean("Result")){
						JSONObject joUser = jo.getJSONObject("user");
						User.me.setByJO(joUser);
						finish();
					}else{
						All.toast(jo.getString("Msg"),ct);
					}
				}catch (Exception e){
					All.Logd("189=>"+e.toString());
				}
			}
		};
		post.GO();
	}
}
