/*
 * Shows a profile screen for the user handed over through the static SpaQall.TempUser, built as
 * one ListView whose rows are chosen by position. onCreate sets up the views and the adapter, then
 * UserDetail posts a profile request. On success it refreshes the user, fills the video list and
 * chains to either ConsAT_List or FeedbackList, and each of those refreshes the list when its
 * reply arrives. A CountDownTimer counts down user.cbCountDown, which locks the chat button until
 * it reaches the end. On a consultant profile, picking a slot row and pressing done opens a text
 * dialog whose send button posts a booking and then reloads the slots.
 */
package com.android.spaqall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_Profile extends AppCompatActivity
{
    /**
     * The activity itself, used as the context for inflaters, dialogs, Post requests and started
     * intents.
     */
    Context ct=this;
    /**
     * Pages for the photo pager; updatePhotoUI clears and refills this same list, and PA_Photo
     * holds a reference to it, so the pager sees the refill.
     */
    ArrayList<P_Photo> al_photo=new ArrayList<P_Photo>();
    /**
     * Filled by UserDetail and handed to each new Adapter_Video; UserUI and ConsUI show a
     * placeholder row while it is empty.
     */
    ArrayList<Video> al_video=new ArrayList<Video>();
    /**
     * Booking slots from ConsAT_List. The row click handler keeps at most one of them with
     * isSelect set, and ProbUI reads that flag.
     */
    ArrayList<ConsAT> al_consAT=new ArrayList<ConsAT>();
    /**
     * Feedback entries from FeedbackList, shown by UserUI from row 5 onward.
     */
    ArrayList<ProfileFB> al_FB=new ArrayList<ProfileFB>();
    Adapter_Profile adapter_profile;
    CountDownTimer timer;
    Button btn_back,btn_menu;
    RelativeLayout rl_menu;
    ListView lv;
    User user;

    /**
     * Slot chosen by ProbUI and read again when the dialog's send button is clicked.
     */
    ConsAT atBK;

    /**
     * Toggled by btn_trs and passed to user.chatRequest; it is an activity field, so it keeps its
     * value when the info row is rebuilt.
     */
    Boolean isTrs=false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_profile);
        // The caller must set SpaQall.TempUser before starting this activity; everything below
        // dereferences user without a null check.
        user=SpaQall.TempUser;
        // Order matters: setActions creates adapter_profile from views found in setUI, and the
        // callbacks started by UserDetail call notifyDataSetChanged on that adapter.
        InitUI();
        setUI();
        setActions();
        UserDetail();

    }

    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow=this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so onFinish cannot refresh the adapter of a destroyed activity.
        if(timer!=null)timer.cancel();
    }

    void InitUI()
    {
        View v=findViewById(android.R.id.content).getRootView();
        SpaQall.LanUI(ct,v,new int[]{27});
    }


    void setUI()
    {
        btn_back=(Button)findViewById(R.id.btn_back);
        btn_menu=(Button)findViewById(R.id.btn_menu);
        rl_menu=(RelativeLayout)findViewById(R.id.rl_menu);
        lv=(ListView)findViewById(R.id.lv);
        // The menu is hidden on the viewer's own profile and for guests.
        rl_menu.setVisibility(User.me.Id==user.Id||User.me.isGuest ?View.GONE:View.VISIBLE);
    }

    void setActions()
    {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new D_Profile(ct,user).show();
            }
        });
        adapter_profile=new Adapter_Profile();
        lv.setAdapter(adapter_profile);
        // A timer runs only for a positive countdown: for example, cbCountDown 30 gives 30000 ms,
        // ticking once per second.
        if(user.cbCountDown>0)
        {
            long millisInFuture=(user.cbCountDown)*1000;
            timer=new CountDownTimer(millisInFuture,1000) {
                @Override
                public void onTick(long l) {
                    // Each tick only lowers the shared counter; rows are not refreshed here, so
                    // the chat lock shown in a row reflects the value at the time the row was
                    // built.
                    user.cbCountDown--;
                }

                @Override
                public void onFinish() {
                    // Setting -1 and refreshing rebuilds the info row with isLock false, which
                    // unlocks the chat button.
                    user.cbCountDown=-1;
                    adapter_profile.notifyDataSetChanged();
                }
            };
            timer.start();
        }
    }

    class Adapter_Profile extends BaseAdapter
    {
        public Adapter_Profile() {
        }

        @Override
        public int getCount() {
            // The user layout has 5 fixed rows (top, info, video, chat info, feedback title) plus
            // one per feedback. The consultant layout has 4 fixed rows plus one per slot: with 3
            // slots there are 7 rows, with slots at rows 3 to 5 and the bottom row at 6.
            if(user.consdata==null)return al_FB.size()+5;
            else return al_consAT.size()+4;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The layout is picked by isCons while getCount keys on consdata. The passed-in view
            // is ignored, so every row is inflated again on each call.
            if(user.isCons)return ConsUI(i,view);
            return UserUI(i,view);
        }

        @Override
        public Object getItem(int i) {
            // Rows are built straight from the activity's lists, so no item object is needed.
            return "";
        }

        @Override
        public long getItemId(int i) {
            return i;
        }
    }

    //--Method

    void UserDetail()
    {
        // The loading dialog is dismissed at the start of the reply callback, before the response
        // is parsed.
        D_Loading load=new D_Loading(ct);
        load.show();
        Post p=new Post(ct,All.rootUrl+"/API.php?ReqType=User_Profile");
        p.AddField("objId",user.Id+"");
        p.AddField("commentPageNow","1");
        p.postListener =new Post.PostListener() {
            @Override public void OnFinish(String response) {
                try
                {
                    load.dismiss();
                    JSONObject jo=new JSONObject(response);
                    if(jo.getBoolean("Result"))
                    {
                        JSONObject jo_user=jo.getJSONObject("user");
                        JSONArray ja_video=jo.getJSONArray("ja_video");
                        // The user is updated before the branch below, so the consdata test sees
                        // the server's data.
                        user.setByJO(jo_user);

                        // Clearing first keeps repeated loads from duplicating videos.
                        al_video.clear();
                        for(int i=0;i<ja_video.length();i++)
                        {
                            JSONObject jo_video=ja_video.getJSONObject(i);
                            Video v=new Video();
                            v.setByJO(jo_video);
                            al_video.add(v);
                        }

                        // The adapter is not refreshed here; the follow-up request's callback does
                        // it, after its own list is filled.
                        if(user.consdata!=null)ConsAT_List();
                        else FeedbackList();
                    }
                    else All.toast(jo.getString("Msg"),ct);
                } catch (Exception e) {All.Logd("185614=>"+e.toString());}
            } };
        p.GO();
    }

    void ConsAT_List()
    {
        D_Loading load=new D_Loading(ct);
        load.show();
        Post p=new Post(ct,All.rootUrl+"/API.php?ReqType=ConsAT_List");
        // Sends the consultant id from consdata, which must be non-null here, and an empty noCB
        // field.
        p.AddField("consId",user.consdata.id+"");
        p.AddField("noCB","");
        p.postListener =new Post.PostListener() {
            @Override public void OnFinish(String response) {
                try
                {
                    load.dismiss();
                    JSONObject jo=new JSONObject(response);
                    if(jo.getBoolean("Result"))
                    {
                        // The list is rebuilt from new ConsAT objects, so any previous slot
                        // selection is dropped.
                        al_consAT.clear();
                        JSONArray ja_consAT=jo.getJSONArray("ja_consAT");
                        for(int i=0;i<ja_consAT.length();i++)
                        {
                            JSONObject jo_consAT=ja_consAT.getJSONObject(i);
                            ConsAT at=new ConsAT();
                            at.setByJO(jo_consAT);
                            al_consAT.add(at);
                        }
                        adapter_profile.notifyDataSetChanged();
                    }
                    else All.toast(jo.getString("Msg"),ct);
                } catch (Exception e) {All.Logd("185614=>"+e.toString());}
            } };
        p.GO();
    }

    void FeedbackList()
    {
        D_Loading load=new D_Loading(ct);
        load.show();
        Post p=new Post(ct,All.rootUrl+"/API.php?ReqType=ChatComment_List");
        // Feedback is requested by the profile user's id.
        p.AddField("objId",user.Id+"");
        p.postListener =new Post.PostListener() {
            @Override public void OnFinish(String response) {
                try
                {
                    load.dismiss();
                    JSONObject jo=new JSONObject(response);
                    if(jo.getBoolean("Result"))
                    {

                        // Cleared before refill so a reload replaces the entries instead of
                        // appending.
                        al_FB.clear();
                        JSONArray ja_feedback=jo.getJSONArray("ja_feedback");
                        for(int i=0;i<ja_feedback.length();i++) {
                            JSONObject jo_feedback = ja_feedback.getJSONObject(i);
                            ProfileFB f = new ProfileFB();
                            f.setByJO(jo_feedback);
                            al_FB.add(f);
                        }
                        adapter_profile.notifyDataSetChanged();
                    }
                    else All.toast(jo.getString("Msg"),ct);
                } catch (Exception e) {All.Logd("185614=>"+e.toString());}
            } };
        p.GO();
    }


    //------USER-----

    View UserUI(int i,View view)
    {
        View vv=null;

        // Fixed rows 0 to 4 come first, and every later position is a feedback entry.
        if(i==0)
        {
            vv= LayoutInflater.from(ct).inflate(R.layout.v_profile_top,null);
            updateTopUI(ct,vv);
        }
        else if(i==1)
        {
            vv= LayoutInflater.from(ct).inflate(R.layout.v_profile_info,null);
            updateInfoUI(ct,vv);
        }
        else if(i==2)
        {
            // With no videos, a generic empty layout takes the video row's place and is not bound.
            Boolean isEmpty=al_video.size()==0;
            vv= LayoutInflater.from(ct).inflate(isEmpty ? R.layout.v_empty:R.layout.v_profile_video,null);
            if(!isEmpty)updateVideoUI(ct,vv);
        }
        else if(i==3)
        {
            vv= LayoutInflater.from(ct).inflate(R.layout.v_profile_chatinfo,null);
            updateChatUI(ct,vv);
        }
        else if(i==4)
        {
            vv= LayoutInflater.from(ct).inflate(R.layout.v_profile_feedback_title,null);
            SpaQall.LanUI(ct,vv,new int[]{357});
        }
        else
        {
            // Position 5 maps to feedback index 0, which matches the 5 fixed rows counted in
            // getCount.
            ProfileFB f= al_FB.get(i-5);
            vv= LayoutInflater.from(ct).inflate(R.layout.v_profile_feedback,null);
            f.updateUI(ct,vv);
        }
        return vv;
    }

    //-----CONS---

    View ConsUI(int i,View view)
    {
        View vv=null;
        // Consultant rows: 0 info, 1 video, 2 booking title, 3 to size+2 slots, size+3 bottom.
        if(i==0)
        {
            vv = LayoutInflater.from(ct).inflate(R.layout.v_profile_info, null);
            updateInfoUI(ct,vv);
        }
        else if(i==1)
        {
            Boolean isEmpty=al_video.size()==0;
            vv= LayoutInflater.from(ct).inflate(isEmpty ? R.layout.v_empty:R.layout.v_profile_video,null);
            if(!isEmpty)updateVideoUI(ct,vv);
        }
        else if(i==2)
        {
            Boolean isEmpty=al_consAT.size()==0;
            // The title row's see-all area is hidden even though a click listener is attached
            // below.
            vv = LayoutInflater.from(ct).inflate(isEmpty ? R.layout.v_empty:R.layout.v_profile_booking_title, null);
            if(!isEmpty)
            {
                SpaQall.LanUI(ct,vv,new int[]{80,1044});
                RelativeLayout rl_seeAll_Booking=(RelativeLayout)vv.findViewById(R.id.rl_seeAll_Booking);
                rl_seeAll_Booking.setVisibility(View.GONE);
                rl_seeAll_Booking.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i=new Intent(ct, Act_Booking_List.class);
                        ct.startActivity(i);
                    }
                });
            }
        }
        else if(i==al_consAT.size()+3)
        {
            // Without slots, the done button is styled gray and gets no click listener.
            Boolean isNotProb=al_consAT.size()==0;
            vv= LayoutInflater.from(ct).inflate(R.layout.v_profile_booking_bottom,null);
            SpaQall.LanUI(ct,vv,new int[]{1082});
            TextView tv_done=(TextView)vv.findViewById(R.id.tv_done);
            TextView tv_en_1178=(TextView)vv.findViewById(R.id.tv_en_1178);
            Button btn_done=(Button)vv.findViewById(R.id.btn_done);
            tv_done.setText(SpaQall.getLA("en_1022"));
            tv_done.setTextColor(ct.getResources().getColor(isNotProb?R.color.gray_font:R.color.white));
            tv_done.setBackground(ct.getDrawable(isNotProb?R.drawable.sha_bg_cr40_gray:R.drawable.sha_bg_cr40_bluesky));
            tv_en_1178.setText(SpaQall.getLA("en_1178"));
            tv_en_1178.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view intent is limited to the Chrome package by setPackage.
                    String url = "https://www.shop.example/products/all/1";
                    Intent webIntent = new Intent(Intent.ACTION_VIEW,  Uri.parse(url));
                    webIntent.setPackage("com.android.chrome");
                    ct.startActivity(webIntent);
                }
            });
            tv_en_1178.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG ); //底線
            tv_en_1178.getPaint().setAntiAlias(true);  //抗鋸齒
            if(!isNotProb)
            {
                btn_done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    // Guests get the guest reminder and consultants get a message; only other
                    // users reach ProbUI.
                    if(User.me.isGuest){SpaQall.GuestRemind(ct);return;}
                    if(User.me.isCons){All.toast(SpaQall.getLA("en_1324"),ct);return;}
                    ProbUI();
                } });
            }
        }
        else
        {
            // Position 3 maps to slot index 0, offset by the three rows above.
            ConsAT at=al_consAT.get(i-3);
            vv= LayoutInflater.from(ct).inflate(R.layout.v_profile_booking,null);
            TextView time=(TextView)vv.findViewById(R.id.tv_time);
            RelativeLayout rl_block=(RelativeLayout)vv.findViewById(R.id.rl_block);
            ImageView iv=(ImageView)vv.findViewById(R.id.iv);
            // Row parity alternates the two backgrounds.
            rl_block.setBackground(ContextCompat.getDrawable(ct, (i% 2 ==0)?R.drawable.sha_bg_cr0_white:R.drawable.sha_bg_cr0_grayae));
            // Keeps the first 16 characters of the slot time; a shorter string throws here,
            // outside any catch.
            time.setText(at.time.substring(0,16));
            iv.setImageResource(at.isSelect ? R.mipmap.checked_black:R.mipmap.uncheck_black);
            rl_block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Single selection: the old state is saved, every slot is cleared, then the
                    // clicked one is flipped. Clicking the selected slot deselects it, and
                    // clicking another moves the selection.
                    Boolean ori=at.isSelect;
                for (ConsAT i: al_consAT) i.isSelect=false;
                at.isSelect=!ori;
                adapter_profile.notifyDataSetChanged();
                }
            });
        }
        return vv;
    }


    void updateTopUI(Context ct,View v)
    {
        SpaQall.LanUI(ct,v,new int[]{73,109});
        Button btn_fan=(Button)v.findViewById(R.id.btn_fan) ;
        Button btn_follow=(Button)v.findViewById(R.id.btn_follow);

        ImageView iv_follow = (ImageView)v.findViewById(R.id.iv_follow);
        // The icon reflects isFollowing; user.Follow receives this ImageView to update.
        iv_follow.setImageResource( user.isFollowing ? R.mipmap.follow_on2 : R.mipmap.follow_off2);
        // Both buttons are null-checked because the inflated layout may lack them.
        if(btn_fan!=null)btn_fan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The profile user is handed to Act_Fan through the same static field this
                // activity reads.
                SpaQall.TempUser=user;
                Intent i=new Intent(ct, Act_Fan.class);
                ct.startActivity(i);
            }
        });
        if(btn_follow!=null)
        {
            btn_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    user.Follow(ct,iv_follow);
                }
            });
        }
    }

    void updateInfoUI(Context ct,View v)
    {
        SpaQall.LanUI(ct,v,new int[]{32,33,110,711,714,1037,1187,1188,1232,1233,1315,1390,1391,1392,1393,1436});
        user.updateUI(ct,v);
        updatePhotoUI(ct,v);

        LinearLayout ll_user_text=(LinearLayout)v.findViewById(R.id.ll_user_text);
        LinearLayout ll_cons_text=(LinearLayout)v.findViewById(R.id.ll_cons_text);
        LinearLayout ll_func=(LinearLayout)v.findViewById(R.id.ll_func);
        LinearLayout ll_topics=(LinearLayout)v.findViewById(R.id.ll_topics);
        LinearLayout ll_emotion=(LinearLayout)v.findViewById(R.id.ll_emotion);

        RelativeLayout rl_fb=(RelativeLayout)v.findViewById(R.id.rl_fb);
        RelativeLayout rl_trs=(RelativeLayout)v.findViewById(R.id.rl_trs);
        RelativeLayout rl_chat=(RelativeLayout)v.findViewById(R.id.rl_chat);
        RelativeLayout rl_case=(RelativeLayout)v.findViewById(R.id.rl_case);
        Button btn_chat=(Button)v.findViewById(R.id.btn_chat);
        Button btn_trs=(Button)v.findViewById(R.id.btn_trs);
        Button btn_fb=(Button)v.findViewById(R.id.btn_fb);
        TextView tv_chat=(TextView)v.findViewById(R.id.tv_chat);
        TextView tv_caseCount=(TextView)v.findViewById(R.id.tv_caseCount);
        ImageView iv_chat=(ImageView)v.findViewById(R.id.iv_chat);
        SwitchCompat sw_trs=(SwitchCompat)v.findViewById(R.id.sw_trs);

        // Tag containers are emptied before the tags are added again.
        ll_topics.removeAllViews();
        ll_emotion.removeAllViews();
        // Tags are sorted into the topics or the emotion container by type; other types are
        // skipped.
        for(Tag t:user.al_tag)
        {
            if(t.type== Tag.E_Type.topics){t.setUI(ct,true,12);ll_topics.addView(t.v);}
            else if(t.type== Tag.E_Type.emotion){t.setUI(ct,true,12);ll_emotion.addView(t.v);}
        }

        // This branch reads consdata fields, so a consultant is expected to have consdata set.
        if(user.isCons)
        {
            // An empty certificate or case-share string hides its line below.
            Boolean isEmpty1=user.consdata.certificate_1.isEmpty();
            Boolean isEmpty2=user.consdata.certificate_2.isEmpty();
            Boolean isEmpty3=user.consdata.certificate_3.isEmpty();

            Boolean isEmpty4=user.consdata.caseShare_1.isEmpty();
            Boolean isEmpty5=user.consdata.caseShare_2.isEmpty();
            Boolean isEmpty6=user.consdata.caseShare_3.isEmpty();

            TextView tv_CS_1 = (TextView)v.findViewById(R.id.tv_CS_1);
            TextView tv_CS_2 = (TextView)v.findViewById(R.id.tv_CS_2);
            TextView tv_CS_3 = (TextView)v.findViewById(R.id.tv_CS_3);

            TextView tv_CT_1 = (TextView)v.findViewById(R.id.tv_CT_1);
            TextView tv_CT_2 = (TextView)v.findViewById(R.id.tv_CT_2);
            TextView tv_CT_3 = (TextView)v.findViewById(R.id.tv_CT_3);

            TextView tv_none = (TextView)v.findViewById(R.id.tv_none);
            TextView tv_GM = (TextView)v.findViewById(R.id.tv_GM);
            TextView tv_Zoom = (TextView)v.findViewById(R.id.tv_Zoom);
            tv_CS_1.setVisibility(isEmpty4 ? View.GONE:View.VISIBLE);
            tv_CS_2.setVisibility(isEmpty5 ? View.GONE:View.VISIBLE);
            tv_CS_3.setVisibility(isEmpty6 ? View.GONE:View.VISIBLE);

            tv_CT_1.setVisibility(isEmpty1 ? View.GONE:View.VISIBLE);
            tv_CT_2.setVisibility(isEmpty2 ? View.GONE:View.VISIBLE);
            tv_CT_3.setVisibility(isEmpty3 ? View.GONE:View.VISIBLE);

            tv_CT_1.setText("．"+user.consdata.certificate_1);
            tv_CT_2.setText("．"+user.consdata.certificate_2);
            tv_CT_3.setText("．"+user.consdata.certificate_3);

            tv_CS_1.setText("．"+user.consdata.caseShare_1);
            tv_CS_2.setText("．"+user.consdata.caseShare_2);
            tv_CS_3.setText("．"+user.consdata.caseShare_3);

            tv_caseCount.setText(user.consdata.caseCount+"");

            tv_GM.setText(" V   "+SpaQall.getLA("en_1418")+"("+SpaQall.getLA("en_1419")+")");
            tv_Zoom.setText(" V   "+SpaQall.getLA("en_1420"));
            tv_none.setText(SpaQall.getLA("en_1437"));
            // A null meeting link hides its line; the "none" text shows only when both links are
            // null.
            Boolean isEmptyGM=user.consdata.linkGM==null;
            Boolean isEmptyZoom=user.consdata.linkZoom==null;
            tv_GM.setVisibility(!isEmptyGM?View.VISIBLE:View.GONE);
            tv_Zoom.setVisibility(!isEmptyZoom?View.VISIBLE:View.GONE);
            tv_none.setVisibility(isEmptyGM&&isEmptyZoom?View.VISIBLE:View.GONE);

            // The case block is hidden when caseCount is 0.
            rl_case.setVisibility(user.consdata.caseCount==0? View.GONE:View.VISIBLE);
        }
        ll_user_text.setVisibility(user.isCons?View.GONE:View.VISIBLE);
        ll_cons_text.setVisibility(user.isCons?View.VISIBLE:View.GONE);

        // The lock is read once, when the row is built, and captured by the chat click handler
        // below.
        Boolean isLock=user.cbCountDown>0;
        rl_chat.setBackground(ct.getDrawable(isLock ? R.drawable.sha_bg_cr40_gray:R.drawable.sha_bg_cr40_bluesky));
        iv_chat.setImageResource(isLock ? R.mipmap.msg_gray:R.mipmap.msg_white);
        tv_chat.setText(SpaQall.getLA("en_711"));
        tv_chat.setTextColor(ct.getResources().getColor(isLock?R.color.gray_font:R.color.white));

        // The trs control appears only without consdata, and the feedback control only with it.
        rl_trs.setVisibility(user.consdata!=null? View.GONE:View.VISIBLE);
        rl_fb.setVisibility(user.consdata==null? View.GONE:View.VISIBLE);
        // Chat and related functions are hidden on the viewer's own profile and for guests.
        ll_func.setVisibility(User.me.Id!=user.Id&&!User.me.isGuest ?View.VISIBLE:View.GONE);


        //功能判斷
        btn_trs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isTrs = !isTrs;
                sw_trs.setChecked(isTrs);
            }
        });
        btn_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A locked chat ignores the click; otherwise the request carries the current isTrs
                // choice.
                if(!isLock)user.chatRequest(ct,isTrs);
            }
        });
        btn_fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpaQall.TempUser=user;
                Intent i=new Intent(ct, Act_Profile_FB.class);
                ct.startActivity(i);
            }
        });
    }

    void updatePhotoUI(Context ct,View v)
    {
        ViewPager vp_photo=(ViewPager)v.findViewById(R.id.vp_photo);
        TabLayout tl_photo=(TabLayout)v.findViewById(R.id.tl_photo);
        // The adapter is created before the list is refilled, but it shares the list, so it sees
        // the new pages.
        PA_Photo pa_photo=new PA_Photo(ct,al_photo);
        al_photo.clear();
        // Without gallery photos, a single page shows user.photoUrl_512.
        Integer photoCount=user.al_photo.size();
        if(photoCount>0)
        {
            for(int i=0;i<user.al_photo.size();i++) al_photo.add(new P_Photo(ct,user.al_photo.get(i).photoUrl_512));
        }
        else al_photo.add(new P_Photo(ct,user.photoUrl_512));

        vp_photo.setAdapter(pa_photo);
        tl_photo.setupWithViewPager(vp_photo);
        // Tabs appear only with two or more photos.
        tl_photo.setVisibility(photoCount>1?View.VISIBLE:View.GONE);
        // Opens on the photo whose photoFN matches the user's; if none matches it stays on page 0,
        // and if several match the last one wins.
        for(int i=0;i<user.al_photo.size();i++)
        {
            if(user.al_photo.get(i).photoFN.equals(user.photoFN))vp_photo.setCurrentItem(i);
        }
    }

    class P_Photo
    {
        View v;
        /**
         * The page view is inflated and its image requested once, here; PA_Photo reuses that view.
         */
        public P_Photo(Context act,URL url) {
            v= LayoutInflater.from(act).inflate(R.layout.v_profile_photo,null);
            ImageView iv=v.findViewById(R.id.iv_photo);
            All.PutImage(iv,url,act,"70115");
        }
    }

    /**
     * Adapter for the horizontal video strip; each holder only wraps its item view, and binding is
     * done by Video.update_Profile_UI.
     */
    class Adapter_Video extends RecyclerView.Adapter<Adapter_Video.ViewHolder>
    {
        ArrayList<Video> al_video;
        Context ct;
        public Adapter_Video(Context ct,ArrayList<Video> al_video) {
            super();
            this.al_video=al_video;
            this.ct=ct;

        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.v_one_video, parent, false);
            return new Adapter_Video.ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Video v=al_video.get(position);
            v.update_Profile_UI(ct,holder.itemView);
        }

        @Override
        public int getItemCount() {
            return al_video.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder
        {
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }



    /**
     * Serves the prebuilt P_Photo views instead of inflating them; a page matches its object by
     * identity.
     */
    class PA_Photo extends PagerAdapter
    {
        ArrayList<P_Photo> al_photo;
        Context ct;
        public PA_Photo(Context ct,ArrayList<P_Photo> al_photo)
        {
            this.al_photo=al_photo;
            this.ct=ct;
        }
        @Override
        public int getCount() {
            return  al_photo.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view instance is added each time, so destroyItem must remove it before it
            // can be added again.
            View v= al_photo.get(position).v;
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView( (View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return o==view;
        }

    }

    void updateVideoUI(Context ct,View v)
    {
        // Any exception while setting up the video row is only logged, leaving the row partly
        // bound.
        try {
        SpaQall.LanUI(ct,v,new int[]{80,551});
        LinearLayoutManager lm=new LinearLayoutManager(ct);
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        RecyclerView rv_video=(RecyclerView)v.findViewById(R.id.rv_video);
        rv_video.setLayoutManager(lm);
        rv_video.setAdapter(new Act_Profile.Adapter_Video(ct,al_video));

        RelativeLayout rl_seeAll_video=(RelativeLayout)v.findViewById(R.id.rl_seeAll_video);
        rl_seeAll_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The profile user is handed to Act_Video_Sharing through the static field.
                SpaQall.TempUser=user;
                SpaQall.TempUser=user;
                Intent i=new Intent(ct, Act_Video_Sharing.class);
                ct.startActivity(i);
            }
        });
        }catch (Exception e){All.Logd(e.toString());}
    }

    void updateChatUI(Context ct,View v)
    {
        SpaQall.LanUI(ct,v,new int[]{111,112,113,575});
        TextView tv_timeAvg=(TextView)v.findViewById(R.id.tv_timeAvg);
        TextView tv_timeTotal=(TextView)v.findViewById(R.id.tv_timeTotal);
        // Both text views are null-checked in case the layout lacks them.
        if(tv_timeAvg!=null)tv_timeAvg.setText(user.chatTime_avg+"");
        if(tv_timeTotal!=null) tv_timeTotal.setText(user.chatTime_Total+"");
    }

    void ProbUI()
    {
        // Reset before the search, so a stale pick from an earlier dialog is not reused.
        atBK=null;
        for (ConsAT i: al_consAT)if(i.isSelect){atBK=i;break;}
        if(atBK==null){All.toast("請選擇預約時段",ct);return;}
        D_YN_Text dialog=new D_YN_Text(ct);
        dialog.tv_title.setText(SpaQall.getLA("en_1148"));
        // The hint's "####" becomes "100", matching the 100-character length filter on the next
        // line.
        dialog.et_text.setHint( (SpaQall.getLA("en_562")).replace("####","100"));
        dialog.et_text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        dialog.show();
        dialog.btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is trimmed and sent even when empty; the slot is read from atBK at
                // click time.
                String all=dialog.et_text.getText().toString().trim();
                BookingCreate(atBK,all);
                dialog.dismiss();
            }
        });
    }

    /**
     * Posts the slot id and description; on success it reloads the slots, which clears the
     * selection, and shows a confirmation. Failures show the server message or are only logged.
     */
    void BookingCreate(ConsAT at,String probDesc)
    {
        D_Loading load=new D_Loading(ct);
        load.show();
        Post p=new Post(ct,All.rootUrl+"/API.php?ReqType=ConsBooking_CreateFromAT");
        p.AddField("atId",at.id+"");
        p.AddField("probDesc",probDesc);
        p.postListener =new Post.PostListener() { @Override public void OnFinish(String response) {
            try
            {
                load.dismiss();
                JSONObject jo=new JSONObject(response);
                if(jo.getBoolean("Result"))
                {
                    ConsAT_List();
                    All.toast(SpaQall.getLA("en_1048"),ct);
                }
                else All.toast(jo.getString("Msg"),ct);
            } catch (Exception e) {All.Logd("18544=>"+e.toString());}
        } };
        p.GO();
    }

}
