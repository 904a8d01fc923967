/*
 * Holds one video entry parsed from JSON and fills a list row with its title, trimmed time and
 * cover image. A tap opens its link in an external app and reports the click to the server. Cover
 * URLs in four sizes are derived from the cover file name during parsing, and update_Profile_UI
 * loads only the 512 size.
 */
package com.android.spaqall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URL;

import org.json.JSONObject;

public class Video {
    int id;
    int clickCount;
    String createTime;
    int userId;
    String title;
    String link;
    String coverFN;

    URL coverUrl_raw;
    URL coverUrl_128;
    URL coverUrl_256;
    URL coverUrl_512;

    LSN lsn = new LSN(){
        public void  top(){};
    };
    Boolean is_delete_check=false;

    interface LSN {
        void  top();
    }

    void setByJO (JSONObject jo) {
        try {
            this.id=jo.getInt("id");
            this.createTime=jo.getString("createTime");
            this.userId=jo.getInt("userId");
            this.title=jo.getString("title");

            // JSONObject.isNull is true both for absent keys and for JSON null. That makes link,
            // coverFN and clickCount optional, and each keeps its default when missing.
            if(!jo.isNull("link")) this.link=jo.getString("link");
            if(!jo.isNull("coverFN")) {

                this.coverFN = jo.getString("coverFN");

                // An empty name is treated like no cover and leaves every cover URL null. Example:
                // coverFN "abc" gives .../upload/videoCover/abc_512 for the largest size.
                if(coverFN.isEmpty())  this.coverFN=null;
                else {
                    this.coverUrl_raw = new URL(All.rootUrl + "/upload/videoCover/" + coverFN);
                    this.coverUrl_128 = new URL(All.rootUrl + "/upload/videoCover/" + coverFN + "_128");
                    this.coverUrl_256 = new URL(All.rootUrl + "/upload/videoCover/" + coverFN + "_256");
                    this.coverUrl_512 = new URL(All.rootUrl + "/upload/videoCover/" + coverFN + "_512");
                }
            }
            if(!jo.isNull("clickCount")) this.clickCount=jo.getInt("clickCount");

        } catch (Exception e) {All.Logd("44133=>" + e); }
    }

    void update_Profile_UI(Context ct, View v_pic){
        try {
            TextView tv_title=(TextView) v_pic.findViewById(R.id.tv_title);
            TextView tv_time=(TextView) v_pic.findViewById(R.id.tv_time);
            ImageView iv_cover=(ImageView) v_pic.findViewById(R.id.iv_cover);
            RelativeLayout rl_block=(RelativeLayout) v_pic.findViewById(R.id.rl_block);

            tv_title.setText(title);
            // Drops the last three characters, so a value ending in 12:34:56 shows as 12:34.
            tv_time.setText(createTime.substring(0,createTime.length()-3));

            rl_block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { Go(ct);}
            });

            if(coverUrl_512!=null) All.PutImage(iv_cover , coverUrl_512,ct,"09811");

        } catch (Exception e) {All.Logd("177447=>" + e.toString());}
    }

    /**
     * The click is reported only after the activity starts. If opening the link throws, the
     * exception skips the report.
     */
    void Go(Context ct){
        try {
            Uri uri = Uri.parse(link);
            ct.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            Video.this.click(ct);
        } catch (Exception e) {All.Logd("106222=>" + e.toString());}
    }

    /**
     * Posts the video id. The server's Msg is shown only when Result is false; success is silent.
     */
    void click(Context ct){
        Post  post = new Post(ct, All.rootUrl + "/API.php?ReqType=Video_Click");
        post.AddField("videoId", id + "");
        post.postListener =new Post.PostListener(){
            public void OnFinish(String s) {
                try {
                    JSONObject jo=new JSONObject(s);
                    boolean Result = jo.getBoolean("Result");
                    if(!Result) All.toast(jo.getString("Msg"),ct);
                } catch (Exception e) {All.Logd("1065522=>" + e.toString()); }
            }};
        post.GO();
    }
}
