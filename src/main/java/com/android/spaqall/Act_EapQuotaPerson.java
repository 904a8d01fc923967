/*
 * Shows the user's remaining hours and a list of quota records, both fetched once when the
 * activity is created. reload replaces the ja field with the response array and notifies the
 * adapter. The adapter reads ja directly, so the row count and row contents follow the latest
 * response.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_EapQuotaPerson extends AppCompatActivity {
	Context ct=this;
	Button btn_back;
	TextView tv_hr;
	ListView lv_eap;
	View vRoot;

	Adapter_Eap adapter_eap;
	/**
	 * Starts empty, so the list shows no rows until the first response arrives.
	 */
	JSONArray ja=new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_eapquotaperson);
		InitUI();
		setUI();
		setActions();
		reload();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SpaQall.ctnow=this;
	}

	void InitUI(){
		vRoot=findViewById(android.R.id.content).getRootView();
		SpaQall.LanUI(ct, vRoot, new int[]{1377, 1387});

	}
	void setUI(){
		btn_back=(Button)findViewById(R.id.btn_back);
		lv_eap=(ListView)findViewById(R.id.lv_eap);
		tv_hr=findViewById(R.id.tv_hr);
	}

	void setActions(){
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		adapter_eap=new Adapter_Eap();
		lv_eap.setAdapter(adapter_eap);
	}

	void reload(){
		D_Loading load=new D_Loading(ct);
		load.show();
		Post post=new Post(ct, All.rootUrl+"/API.php?ReqType=EapQuotaPerson_List");
		post.postListener=new Post.PostListener() {
			@Override
			public void OnFinish(String s) {
				try{
					load.dismiss();
					JSONObject jo=new JSONObject(s);
					if (jo.getBoolean("Result")){
						String usableHr=jo.getString("usableHr");
						// The field is swapped for the new array; since the adapter reads ja on
						// each call, notifyDataSetChanged is enough to redraw.
						ja=jo.getJSONArray("ja_quota");
						tv_hr.setText(SpaQall.getLA("en_1378")+" : "+usableHr);
						adapter_eap.notifyDataSetChanged();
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

	class Adapter_Eap extends BaseAdapter {

		public Adapter_Eap(){}

		@Override
		public int getCount() {
			return ja.length();
		}

		@Override
		public Object getItem(int i) {
			// Rows never use getItem; getView reads ja by position.
			return "";
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int index, View v, ViewGroup vg) {
			try {
				// A recycled row view is reused, and a new one is inflated only when none is
				// given.
				if (v == null) {
					v = LayoutInflater.from(ct).inflate(R.layout.v_eapquotaperson, null);
				}

				SpaQall.LanUI(ct, v, new int[]{62});

				JSONObject jo = ja.getJSONObject(index);

				updateUI(v, jo);

			} catch (Exception e) {
				All.Logd(e.toString());
			}
			return v;
		}

		void updateUI(View v, JSONObject jo){
			// Each field is read and set in its own try, so a missing key only skips that one
			// view.
			try{String name=jo.getString("name");((TextView)v.findViewById(R.id.tv_name)).setText(name);}catch (Exception e){All.Logd("654=>"+e.toString());}
			// Shows the first 16 characters of createTime.
			try{String createTime=jo.getString("createTime");((TextView)v.findViewById(R.id.tv_time)).setText(createTime.substring(0, 16));}catch (Exception e){All.Logd("654=>"+e.toString());}
			try{String quota=jo.getString("quota");((TextView)v.findViewById(R.id.tv_quota)).setText(quota);}catch (Exception e){All.Logd("324=>"+e.toString());}
			try{
				TextView tv_status=(TextView)v.findViewById(R.id.tv_status);
				// isUsable equal to 1 colours the status with blueLogin, and any other value uses
				// gray_font.
				Boolean bl_isUsable=(jo.getInt("isUsable")==1);
				tv_status.setTextColor(ct.getResources().getColor(bl_isUsable?R.color.blueLogin:R.color.gray_font));
				String status=jo.getString("status");tv_status.setText(status);
			}catch (Exception e){All.Logd("074=>"+e.toString());}
			try{
				// The order line is empty when orderNo_bn is null; otherwise it is the en_1383
				// label followed by the number.
				TextView tv_order=(TextView)v.findViewById(R.id.tv_order);
				// getString turns a JSON null into the text "null", so check it first
				String orderNoBN=jo.isNull("orderNo_bn")?null:jo.getString("orderNo_bn");tv_order.setText((orderNoBN==null)?"":SpaQall.getLA("en_1383")+orderNoBN);
			}catch (Exception e){All.Logd("654=>"+e.toString());}

		}
	}
}
