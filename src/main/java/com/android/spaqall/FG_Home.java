/*
 * Runs the app's home screen: one ListView whose rows are sections picked by list position,
 * several of them hosting horizontal RecyclerViews over lists filled from server JSON. ShowFunc is
 * entered from onResume and onHiddenChanged. Its first call builds the shortcut entries, binds
 * views, creates every adapter, prepares the banner timer, then fires the Home_Get and
 * OpenRequest_ListExp requests. Later calls only send the lighter Home_Refresh and apply a pending
 * chat room. Responses land in the al_* lists through the Set* parsers, after which adapters are
 * notified and Adapter_Home maps each position to a section through ChooseRole. A static
 * CountDownTimer rotates the banner pager and is cancelled whenever the fragment pauses or is
 * hidden.
 */
package com.android.spaqall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Section data lives in fields shared with the inner adapters, which read the al_* lists and write
 * the pos_* fields directly.
 */
public class FG_Home extends Fragment {
    Adapter_CP adapter_PickUp;
    Adapter_CP adapter_RecentChat;
    Adapter_CP adapter_cp;
    Adapter_CP adapter_match;
    Adapter_CP adapter_recent;
    Adapter_CP adapter_chatMuch;
    Adapter_CP adapter_chargeCP;
    Adapter_OR adapter_or;
    Adapter_Share adapter_share;
    Adapter_Home adapter_home;
    Adapter_PC adapter_pc;
    PA_AD pa_ad;
    ListView lv;
    RelativeLayout rl_mq_all;
    Button btn_search;
    Button btn_top;
    TabLayout tl_adHome;
    SwipeRefreshLayout srl;
    ViewPager vp_ad;
    RelativeLayout rl_mq_cancel;
    RelativeLayout rl_mq;
    MaxHeightScrollView src_mq;
    RelativeLayout rl_top;
    LinearLayout ll_mq;
    TextView tv_mq_all;
    TextView tv_mq;
    ScrollView sv;
    /**
     * Marquee messages; mqIndex points at the one whose title is on screen and the one rl_mq
     * opens.
     */
    ArrayList<MQ> al_mq=new ArrayList<>();
    ArrayList<AdHome> al_ad=new ArrayList<>();
    ArrayList<ChatRoom> al_pc=new ArrayList<>();
    ArrayList<OpenRequest> al_or=new ArrayList<>();
    /**
     * Open requests loaded by ORExp for the Mood block of the home list, kept apart from al_or,
     * which feeds the OR row.
     */
    ArrayList<OpenRequest> al_mood=new ArrayList<>();
    ArrayList<User> al_cp=new ArrayList<>();
    ArrayList<User> al_recent=new ArrayList<>();
    ArrayList<User> al_ambass=new ArrayList<>();
    ArrayList<User> al_chatMuch=new ArrayList<>();
    ArrayList<User> al_match=new ArrayList<>();
    ArrayList<User> al_nice=new ArrayList<>();
    ArrayList<User> al_chargeCP=new ArrayList<>();
    ArrayList<User> al_pickUp=new ArrayList<>();
    ArrayList<User>al_recentChat=new ArrayList<>();
    ArrayList<ConShare> al_share=new ArrayList<>();
    /**
     * Shortcut entries built once by setIT and drawn into the grid by SetIT.
     */
    ArrayList<IT> al_it=new ArrayList<>();
    Context ct;
    /**
     * Last adapter position bound in each horizontal row. SetRow scrolls a re-inflated row to one
     * before it, so the row reopens near where it was left.
     */
    int pos_share=0;
    int pos_cp=0;
    int pos_recent=0;
    int pos_chatMuch=0;
    int pos_match=0;
    int pos_or=0;
    int pos_chargeCP=0;
    int pos_pickUp=0;
    int pos_recentChat = 0;
    int pos_pc=0;
    E_Role e_type=E_Role.CP;
    /**
     * Set by the first ShowFunc so that full setup and the initial requests run once per instance.
     */
    Boolean isInit=false;
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    OnFragmentInteractionListener mListener;
    public FG_Home() {}

    /**
     * Static, so the last tapped section outlives this instance. SetCol, SetRow and the MoodAll
     * button write it just before starting the linked activity, and the first init resets it to
     * CP.
     */
    static E_Role e_click = E_Role.CP;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ct=context;
    }
    /**
     * Each value is the fixed list position of a section. Ambass, Nice and Mood are instead base
     * positions of variable-length blocks, which ChooseRole and Adapter_Home shift by the sizes of
     * al_ambass, al_nice and al_mood. The number of values (14) also feeds Adapter_Home.getCount.
     */
    enum E_Role{
        AD(0), IT(1),PickUp(2),Psy(3),OR(4),Match(5),Recent(6),RecentChat(7),Ambass(8),ChatMuch(9),Nice(10),CP(11),Mood(12),MoodAll(13);
        int value;
        E_Role(int value){this.value=value;}
        public int getValue(){return value;}
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the listener with one that only logs; onDetach sets the field back to null.
        mListener = new OnFragmentInteractionListener(){
            @Override
            public void onFragmentInteraction(Uri uri) {
                All.Logd("1829-7");
            }
        };
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.fg_home, container, false);
        return v;
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment runs ShowFunc, which restarts the banner timer. Hiding only stops
        // the timer, so the banner does not advance while the fragment is hidden.
        if(hidden==false)
        {ShowFunc();}
        else if(autoScrollTimer!=null){autoScrollTimer.cancel();}
    }
    @Override
    public void onPause() {
        super.onPause();
        if(autoScrollTimer!=null){autoScrollTimer.cancel();}
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels only after init, since setTimer is what creates the timer. The static field is
        // nulled so a later setTimer starts from nothing.
        if(isInit && autoScrollTimer!=null){autoScrollTimer.cancel();autoScrollTimer=null;}
    }
    @Override
    public void onResume() {
        super.onResume();
        ShowFunc();
    }
    void ShowFunc(){
        // Does nothing unless the main activity is in home mode, so first init can wait until the
        // fragment is shown in that mode.
        if(Act_Main.e_fgMode!= Act_Main.E_fgMode.home){return;}
        if(isInit==false)
        {
            isInit=true;
            e_click = E_Role.CP;
            // Order matters: setUI needs the inflated view from getView(); setActions needs those
            // views and creates the adapters that SetOR and SetPC notify; setTimer must run before
            // autoScrollTimer.start() below. The two requests come last because their callbacks
            // touch all of these.
            setIT();
            setUI();
            setActions();
            setTimer();
            HomeGet();
            ORExp();
        }
        else
        {OnResume();
            UpdatePCUI();
        }
        int scrollY=sv.getScrollY();
        // Offsets under 240 px snap to the top. For example, scrollY 150 becomes 0, while 500 is
        // kept.
        if(scrollY<240){scrollY=0;}
        sv.scrollTo(0,scrollY);
        // Resetting autoFirst makes the restarted timer ignore its first tick, so the banner holds
        // its page for a full interval before moving.
        autoFirst=false;
        autoScrollTimer.cancel();
        autoScrollTimer.start();
    }

    void UpdatePCUI()
    {
        // Swaps the room in SpaQall.TempRoom into the al_pc entry with the same id, stopping at
        // the first match. TempRoom is then cleared whether or not a match was found, so it is
        // applied at most once.
        if(SpaQall.TempRoom!=null)
        {
            for(int i=0;i<al_pc.size();i++)
            {
                if(SpaQall.TempRoom.id==al_pc.get(i).id)
                {
                    al_pc.set(i,SpaQall.TempRoom);
                    adapter_pc.notifyDataSetChanged();
                    break;
                }
            }
            SpaQall.TempRoom=null;
        }
    }

    void setIT(){
        // filename is both the mipmap icon name and the key IT.Click branches on. The eighth label
        // depends on whether the current user is a consultant. Entries are appended without
        // clearing, so this relies on the isInit guard in ShowFunc to run once per instance.
        al_it.add(new IT(SpaQall.getLA("en_703"),"it01"));
        al_it.add(new IT(SpaQall.getLA("en_1014"),"it02"));
        al_it.add(new IT(SpaQall.getLA("en_1015"),"it03"));
        al_it.add(new IT(SpaQall.getLA("en_1016"),"it04"));
        al_it.add(new IT(SpaQall.getLA("en_1017"),"it05"));
        al_it.add(new IT(SpaQall.getLA("en_1018"),"it06"));
        al_it.add(new IT(SpaQall.getLA("en_1019"),"it07"));
        al_it.add(new IT(SpaQall.getLA(User.me.isCons?"en_1337":"en_1186"),"it08"));
    }
    class IT{
        /**
         * One shortcut: a display label plus the key used for both its icon resource and its click
         * action.
         */
        IT(String n,String f){
            name=n;
            filename=f;
        }
        String name;
        String filename;
        void updateUI(View v)
        {
            ImageView iv_icon=v.findViewById(R.id.iv_icon);
            TextView tv_title=v.findViewById(R.id.tv_title);
            Button btn_click=v.findViewById(R.id.btn_click);
            if(tv_title!=null){tv_title.setText(name);}
            if(iv_icon!=null)
            {iv_icon.setImageResource(getResources().getIdentifier(filename,"mipmap",ct.getPackageName()));}
            if(btn_click!=null)
            {
                btn_click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Click(ct);
                    }
                });
            }
        }
        void Click(Context c){

            // Checks run in order and the first match wins. Guests only get a reminder. it01
            // always opens the request form. After that, a non-consultant with no remaining quota
            // and no EAP company is stopped for every other entry, and it03 additionally needs an
            // EAP company. it07 and it08 open their own screens, and the rest map to an E_IType
            // handed over through SpaQall.TempIT.
            if(User.me.isGuest)
            {
                SpaQall.GuestRemind(c);
            }
            else
            {
                 if(filename.equals("it01")) {
                    Intent intent = new Intent(c, Act_PostRequest.class);
                    // Starts from the fragment here; the other branches start from the given
                    // context.
                    startActivity(intent);
                }
                else if (!User.me.isCons && User.me.quotanc.remain<=0 && User.me.eapCompName==null)
                {
                    All.toast(SpaQall.getLA("en_1359"),c);
                }
                else if(!User.me.isCons && User.me.eapCompName==null && filename.equals("it03"))
                    {
                    All.toast(SpaQall.getLA("en_1347"),c);
                }
                else if(filename.equals("it07")){Intent intent = new Intent(c, Act_EapFB.class);c.startActivity(intent);}
                else if(filename.equals("it08")){
                    // q1 wins over q2. With consultant data the user goes to Act_Psy_Other, with
                    // only an EAP company to Act_LTP, and with neither gets a toast.
                    Boolean q1=User.me.consdata!=null;
                    Boolean q2=User.me.eapCompName!=null;
                    if(q1==false && q2==false){All.toast(SpaQall.getLA("en_1353"),c);}
                    else {Intent intent = new Intent(c, q1?Act_Psy_Other.class:Act_LTP.class);c.startActivity(intent);}
                    }
                 else{
                        // Two-step mapping: filename to an index, then index to E_IType. For
                        // example, it04 gives 2 and so HR. Names not listed keep type 0 and end up
                        // as psy.
                        int type=0;
                        switch (filename){
                            case "it02": type=0;break;

                            case "it03": type=1;break;
                            case "it04": type=2;break;
                            case "it05": type=3;break;
                            case "it06": type=4;break;
                        }
                        switch (type)
                        {
                            case 0:SpaQall.TempIT = E_IType.psy;break;
                            case 1:SpaQall.TempIT = E_IType.law;break;
                            case 2:SpaQall.TempIT = E_IType.HR;break;
                            case 3: SpaQall.TempIT = E_IType.insur;break;
                            case 4:SpaQall.TempIT = E_IType.health;break;
                            default: SpaQall.TempIT = E_IType.psy;break;
                        }
                        Intent intent = new Intent(c, Act_IT.class);c.startActivity(intent);
                    }
            }
        }
    }
    void setUI(){
        // Must run after onCreateView, since every lookup goes through getView(). ll_mq_block is
        // the field declared further down beside mqIndex.
        lv=getView().findViewById(R.id.lv);
        tv_mq_all=(TextView)getView().findViewById(R.id.tv_mq_all);
        srl=(SwipeRefreshLayout)getView().findViewById(R.id.srl);
        sv=(ScrollView)getView().findViewById(R.id.sv);
        src_mq=(MaxHeightScrollView)getView().findViewById(R.id.src_mq);
        rl_mq_all=(RelativeLayout)getView().findViewById(R.id.rl_mq_all);
        rl_mq=(RelativeLayout)getView().findViewById(R.id.rl_mq);
        rl_top=(RelativeLayout)getView().findViewById(R.id.rl_top);
        rl_mq_cancel=(RelativeLayout)getView().findViewById(R.id.rl_mq_cancel);
        ll_mq=(LinearLayout)getView().findViewById(R.id.ll_mq);
        ll_mq_block=(LinearLayout)getView().findViewById(R.id.ll_mq_block);
        tv_mq=(TextView)getView().findViewById(R.id.tv_mq);
        btn_search=getView().findViewById(R.id.btn_search);
        btn_top=getView().findViewById(R.id.btn_top);
    }
    void setActions() {
        // Creates every adapter once. Adapter_CP instances differ only by the type string that
        // picks their list, so these strings must match the cases in its onBindViewHolder and
        // getItemCount.
        adapter_home = new Adapter_Home();
        adapter_cp = new Adapter_CP("CP");
        adapter_recent = new Adapter_CP("Recent");
        adapter_match = new Adapter_CP("Match");
        adapter_chatMuch = new Adapter_CP("chatMuch");
        adapter_chargeCP = new Adapter_CP("chargeCP");
        adapter_PickUp = new Adapter_CP("PickUp");
        adapter_RecentChat = new Adapter_CP("RecentChat");
        adapter_share=new Adapter_Share();
        adapter_or = new Adapter_OR();
        adapter_pc = new Adapter_PC();
        // Adapter_Home rows host the RecyclerView adapters created above, so those must exist
        // before the list starts binding.
        lv.setAdapter(adapter_home);
        int scrollY=sv.getScrollY();
        if(scrollY<240){scrollY=0;}
        sv.smoothScrollTo(0, scrollY);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ct, Act_Search.class);
                startActivity(intent);
            }
        });
        btn_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps the home list to its first row, the banner; the outer ScrollView is left
                // where it is.
                lv.setSelection(0);
            }
        });
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads every section through HomeGet, whose callback stops the
                // spinner.
                HomeGet();
            }
        });
        rl_mq_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ll_mq_block is the expanded list of all messages. Tapping the cancel area or the
                // block itself hides it again.
                ll_mq_block.setVisibility(View.VISIBLE);
            }
        });
        rl_mq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the message currently shown in the marquee, handed over through
                // SpaQall.TempMQ. Ignored while there are no messages.
                if(al_mq.size()>0)
                {
                    SpaQall.TempMQ = al_mq.get(mqIndex);
                    Intent i = new Intent(ct, Act_MQ_All.class);
                    ct.startActivity(i);
                }
            }
        });
        rl_mq_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_mq_block.setVisibility(View.GONE);
            }
        });
        ll_mq_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_mq_block.setVisibility(View.GONE);
            }
        });
    }
    void setAD(View v){
        // Runs each time the banner row is inflated, rebuilding the five AdHome pages and a fresh
        // PagerAdapter, then linking the tab dots to the pager. vp_ad is reassigned, so the timer
        // moves the latest pager.
        vp_ad=(ViewPager)v.findViewById(R.id.vp_ad);
        tl_adHome=(TabLayout)v.findViewById(R.id.tl_adHome);
        pa_ad=new PA_AD();
        al_ad.clear();
        al_ad.add(new AdHome(ct,1));
        al_ad.add(new AdHome(ct,2));
        al_ad.add(new AdHome(ct,3));
        al_ad.add(new AdHome(ct,4));
        al_ad.add(new AdHome(ct,5));
        vp_ad.setAdapter(pa_ad);
        tl_adHome.setupWithViewPager(vp_ad);
    }
    /**
     * Static, so one timer is shared across instances. autoFirst lets the tick fired on start be
     * skipped.
     */
    static Boolean autoFirst=false;static CountDownTimer autoScrollTimer;
    void setTimer() {
        if(autoScrollTimer!=null){autoScrollTimer.cancel();autoScrollTimer=null;}
        // Runs for 86,400,000 ms with a tick every banner_dSec seconds; for example, banner_dSec 5
        // gives a 5000 ms interval. onFinish does nothing, so rotation stops after a day unless
        // ShowFunc restarts the timer.
        autoScrollTimer = new CountDownTimer(86400000L, SpaQall.banner_dSec*1000) {//24hour
            public void onTick(long millisUntilFinished) {
                if(autoFirst==false){autoFirst=true;return;}
                // Wraps after the last of the five pages: from page 4, p is 5 and the pager
                // returns to 0.
                int p=vp_ad.getCurrentItem()+1;
                vp_ad.setCurrentItem(p>4?0:p);
            }
            public void onFinish() {
            }
        };
    }
    void HomeGet(){
        // Full load: shows a loading dialog, posts Home_Get, and on a true Result parses every
        // section and redraws. A false Result or any exception stops the refresh spinner and asks
        // the user to try again.
        final D_Loading load=new D_Loading(ct);
        load.show();
        Post post=new Post(ct, All.rootUrl+"/API.php?ReqType=Home_Get");
        post.ShowLog=false;
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String data) {
                try{
                    // Dismissed first so the dialog closes even when parsing throws.
                    load.dismiss();
                    JSONObject jo=new JSONObject(data);
                    if(jo.getBoolean("Result"))
                    {
                       // setData must come before updateUI, because updateUI reads al_mq and
                       // notifies Adapter_Home, which reads every list.
                       setData(jo);
                       updateUI();
                       if(srl.isRefreshing()){srl.setRefreshing(false);}
                    }
                    else
                    {srl.setRefreshing(false);All.toast("Please refresh again.",ct);}
                }
                catch (Exception e)
                {srl.setRefreshing(false);All.toast("Please refresh again.",ct);All.Logd("Home error err:=>"+e.toString());}
            }
        };
        post.GO();
    }
    void OnResume(){
        // Not the lifecycle callback: ShowFunc calls it on every show after the first. If a
        // request was just posted, it clears that flag and scrolls the list to position 1. It then
        // fetches Home_Refresh and updates only the OR, match and pickup lists.
        try {
            if(Act_PostRequest.isPost==true)
            {
                Act_PostRequest.isPost=false;
                lv.smoothScrollToPosition(1);
            }

            Post p = new Post(ct, All.rootUrl+"/API.php?ReqType=Home_Refresh");
            p.postListener = new Post.PostListener() {
                @Override
                public void OnFinish(String data) {
                    try {
                        JSONObject jo = new JSONObject(data);
                        if (jo.getBoolean("Result")) {
                            SetOR(jo);
                            SetMatch(jo);
                            SetPickup(jo);
                            adapter_home.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        All.Logd("006=>" + e.toString());
                    }
                }
            };
            p.GO();
        }
        catch (Exception e){All.Logd("ERR"+e.toString());
        }
    }
    void PCRefresh(){
        // Reloads only the public-chat list. A false Result leaves al_pc as it was.
        final D_Loading load=new D_Loading(ct);
        load.show();
        Post post=new Post(ct, All.rootUrl+"/API.php?ReqType=PublicChat_Refresh");
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String data) {
                try{
                    load.dismiss();
                    JSONObject jo=new JSONObject(data);
                    if(jo.getBoolean("Result"))
                    {SetPC(jo);}
                }
                catch (Exception e){All.toast("Please refresh again.",ct);};
            }
        };
        post.GO();
    }
    void setData(JSONObject jo){
        // Each parser catches its own errors, so a missing or malformed array blanks only that
        // section and the rest still load.
        try{
            SetShare(jo);
            SetCP(jo);
            SetOR(jo);
            SetPC(jo);
            SetMQ(jo);
            SetRecent(jo);
            SetMatch(jo);
            SetPickup(jo);
            SetRecentChat(jo);
            SetChatMuch(jo);
            SetNice(jo);
            SetChargeCP(jo);
            }
                            catch (Exception e)
                                {All.Logd("0013=>"+e.toString());}
    }
    void SetShare(JSONObject jo)
    {
        try
        {
            // Clearing first means a response without ja_consShare leaves the section empty
            // instead of stale, since getJSONArray throws after the clear. The other parsers
            // follow the same pattern.
            al_share.clear();
            JSONArray ja=jo.getJSONArray("ja_consShare");
            for(int i=0;i<ja.length();i++){
                ConShare cs=new ConShare();
                cs.setByJO(ja.getJSONObject(i));
                al_share.add(cs);
            }
        }
        catch (Exception e)
        {All.Logd("0013=>"+e.toString());}
    }
    void SetCP(JSONObject jo)
    {
        try
        {
            al_cp.clear();
            JSONArray ja=jo.getJSONArray("ja_CP");
            for(int i=0;i<ja.length();i++){
                User u=new User();
                u.setByJO(ja.getJSONObject(i));
                al_cp.add(u);
            }
        }
        catch (Exception e)
        {All.Logd("0013=>"+e.toString());}
    }
    void SetOR(JSONObject jo)
    {
        try
        {
            al_or.clear();//or
            JSONArray ja=jo.getJSONArray("ja_OR");
            for(int i=0;i<ja.length();i++){
                OpenRequest or=new OpenRequest();
                or.setByJO(ja.getJSONObject(i));
                // Each request's hide callback routes to HideOR, which removes it from al_or and
                // refreshes the row.
                or.lsn = new OpenRequest.LSN() {
                    @Override
                    public void hide(OpenRequest aor) {
                        HideOR(aor);
                    }
                };
                al_or.add(or);
            }
            // adapter_or must already exist, so this relies on setActions having run.
            adapter_or.notifyDataSetChanged();
        }
        catch (Exception e)
        {All.Logd("0313=>"+e.toString());}
    }
    void SetPC(JSONObject jo){
        try
        {
            al_pc.clear();//publicChat
            JSONArray ja2=jo.getJSONArray("ja_publicChat");
            for(int i=0;i<ja2.length();i++){
                ChatRoom cr=new ChatRoom();
                cr.setByJO(ja2.getJSONObject(i));
                al_pc.add(cr);
            }
            adapter_pc.notifyDataSetChanged();
        }
        catch (Exception e)
        {All.Logd("0013=>"+e.toString());}
    }
    void SetMQ(JSONObject jo){
        try
        {
            al_mq.clear();
            // mqIndex returns to 0 with the new list, so the marquee restarts from the first new
            // message.
            mqIndex=0;
            JSONArray ar=jo.getJSONArray("ja_mqMsg");
            for (int i=0;i<ar.length();i++)
            {
                MQ mq=new MQ();
                mq.setByJO(ar.getJSONObject(i));
                al_mq.add(mq);
            }
            // Starts the fade loop. The count label uses ar.length(); for example, 3 messages give
            // the en_80 text followed by two spaces and (3).
            MDAnimation();
            tv_mq_all.setText(SpaQall.getLA("en_80")+"  ("+ar.length()+")");
            // Caps the expanded message list at 70% of screen height; for example, HeightDevice
            // 2000 gives 1400.
            int maxMQ_hc= (int) (All.HeightDevice*0.7);
            src_mq.maxHeight=maxMQ_hc;
        }
        catch (Exception e)
        {All.Logd("err"+e.toString());}
    }
    void SetMatch(JSONObject jo){
        try {
            al_match.clear();
            JSONArray ja = jo.getJSONArray("ja_match");
            for (int i = 0; i < ja.length(); i++) {
                User u = new User();
                u.setByJO(ja.getJSONObject(i));
                al_match.add(u);
            }
        }
        catch (Exception e){All.Logd("9440=>"+e.toString());}
    }
    void SetRecent(JSONObject jo){
        try {
            al_recent.clear();
            JSONArray ja = jo.getJSONArray("ja_recent");
            for (int i = 0; i < ja.length(); i++) {
                User u = new User();
                u.setByJO(ja.getJSONObject(i));
                al_recent.add(u);
            }
        }
        catch (Exception e){All.Logd("9791=>"+e.toString());}
    }
    void SetPickup(JSONObject jo){
        try {
            al_pickUp.clear();
            JSONArray ja = jo.getJSONArray("ja_activePickUp");
            for (int i = 0; i < ja.length(); i++) {
                User u = new User();
                u.setByJO(ja.getJSONObject(i));
                al_pickUp.add(u);
            }
        }
        catch (Exception e){All.Logd("9700=>"+e.toString());}
    }
    void SetRecentChat(JSONObject jo){
        try {
            al_recentChat.clear();
            JSONArray ja = jo.getJSONArray("ja_recentChat");
            for (int i = 0; i < ja.length(); i++) {
                User u = new User();
                u.setByJO(ja.getJSONObject(i));
                al_recentChat.add(u);
            }
        }
        catch (Exception e){All.Logd("9700=>"+e.toString());}
    }
    void SetChatMuch(JSONObject jo)
    {
        try {
            al_chatMuch.clear();
            JSONArray ja = jo.getJSONArray("ja_chatMuch");
            for (int i = 0; i < ja.length(); i++) {
                User u = new User();
                u.setByJO(ja.getJSONObject(i));
                al_chatMuch.add(u);
            }
        }
        catch (Exception e){All.Logd("9700=>"+e.toString());}
    }
    void SetNice(JSONObject jo) {
        try {
            al_nice.clear();
            JSONArray ja = jo.getJSONArray("ja_nice");
            for (int i = 0; i < ja.length(); i++) {
                User u = new User();
                u.setByJO(ja.getJSONObject(i));
                al_nice.add(u);
            }
        }
        catch (Exception e) {
            All.Logd("9700=>"+e.toString());
        }
    }
    void SetChargeCP(JSONObject jo)
    {
        try {
            al_chargeCP.clear();
            JSONArray ja=jo.getJSONArray("ja_chargeCP");
            for(int i=0;i<ja.length();i++){
                User u=new User();
                u.setByJO(ja.getJSONObject(i));
                al_chargeCP.add(u);
            }
        }
        catch (Exception e){All.Logd("9700=>"+e.toString());}
    }
    void MDAnimation(){
        // Cycles the marquee text with no end. The fade-out is delayed so it finishes marquee_dSec
        // seconds after starting: 5 s gives a 4200 ms offset plus an 800 ms fade. Its end handler
        // moves to the next message and fades in over 400 ms, and the fade-in's end starts the
        // fade-out again.
        Animation animFadein=new AlphaAnimation(0,1);
        animFadein.setDuration(400);
        final Animation animFadeout=new AlphaAnimation(1,0);
        animFadeout.setDuration(800);
        animFadeout.setStartOffset(SpaQall.marquee_dSec*1000-800);
        animFadein.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {tv_mq.startAnimation(animFadeout);}
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        animFadeout.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                // Advances and wraps, so with 3 messages the index runs 0, 1, 2, 0. With no
                // messages the index stays 0 and a fixed greeting is shown.
                mqIndex=mqIndex<al_mq.size()-1?mqIndex+1:0;
                tv_mq.setText(al_mq.size()>0?al_mq.get(mqIndex).title:"Welcome to SpaQall");
                tv_mq.startAnimation(animFadein);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        tv_mq.startAnimation(animFadeout);
    }
    Integer mqIndex=0;LinearLayout ll_mq_block;
    void HideOR(OpenRequest cor)
    {
        // Removes by identity from al_or; the row adapter is then notified so the card disappears.
        al_or.remove(cor);
        adapter_or.notifyDataSetChanged();
    }
    void updateUI() {
        try {
            // Rebuilds the expanded message list from al_mq and puts the first title into the
            // marquee. It then notifies Adapter_Home so every section row is re-inflated from the
            // new lists.
            ll_mq.removeAllViews();
            if(al_mq.size()>0)
            {
                tv_mq.setText(al_mq.get(0).title);
                for (int i = 0; i < al_mq.size(); i++) {
                    final MQ m = (al_mq.get(i));
                    View v = LayoutInflater.from(ct).inflate(R.layout.v_mq, null);
                    RelativeLayout rl_bg = v.findViewById(R.id.rl_bg);
                    // Alternating row backgrounds: even indexes get gray_f2, odd ones white.
                    int color = i % 2 == 0 ? R.color.gray_f2 : R.color.white;
                    rl_bg.setBackgroundColor(getResources().getColor(color));
                    m.updateUI(ct, v);
                    ll_mq.addView(v);
                }
            }
            adapter_home.notifyDataSetChanged();
        }
        catch (Exception e){All.Logd("1322"+e.toString());}
    }
    /**
     * ORExp requests a single page: page 1 with 50 items.
     */
    int ORPage=1;
    int ORPageSize=50;
    Boolean isOK=false;
    void ORExp(){
        // Only a successful response sets isOK. A failed load can be tried again by another call,
        // while a loaded list is not appended twice.
        if(isOK){return;}
        Post ts = new Post(ct, All.rootUrl+"/API.php?ReqType=OpenRequest_ListExp");
        ts.AddField("pageSize",ORPageSize+"");
        ts.AddField("pageNow",ORPage+"");
        ts.postListener=new Post.PostListener() {
            @Override
            public void OnFinish(String data) {
                try{
                    JSONObject jo=new JSONObject(data);
                    if(jo.getBoolean("Result"))
                    {
                        JSONArray ja=jo.getJSONArray("ar_OR");
                        for (int i=0;i<ja.length();i++){
                            OpenRequest or=new OpenRequest();
                            or.setByJO(ja.getJSONObject(i));
                            or.lsn = new OpenRequest.LSN() {
                                @Override
                                public void hide(OpenRequest aor) {
                                    // Hiding removes the request from al_mood and redraws the home
                                    // list, which lowers getCount by one.
                                    al_mood.remove(aor);
                                    adapter_home.notifyDataSetChanged();
                                }
                            };
                            al_mood.add(or);
                        }
                        adapter_home.notifyDataSetChanged();
                        isOK=true;
                    }
                }
                catch (Exception e){All.Logd("0467=>"+e.toString());}
            }
        };
        ts.GO();
    }

    // Maps a position of the home list to the section shown there
    E_Role ChooseRole(int p){
        // Worked example with al_ambass empty, al_nice 3 and al_mood 2: ambass1 = ambass2 = 8,
        // nice1 = 10, nice2 = 13, mood1 = 15, mood2 = 17. Positions 0–7 follow the enum values, 8
        // is Ambass, 9 ChatMuch, 10 the Nice title and 11–13 its users, 14 CP, 15 the Mood title
        // and 16–17 its requests, and 18 MoodAll. This matches getCount 14+0+3+2 = 19.
        int ambass1=E_Role.Ambass.getValue();
        int ambass2=ambass1+al_ambass.size();
        int nice1=E_Role.Nice.getValue()+al_ambass.size();
        int nice2=nice1+al_nice.size();
        int mood1=E_Role.Mood.getValue()+al_ambass.size()+al_nice.size();
        int mood2=mood1+al_mood.size();
        // Fixed positions are tested before the ranges, so the ranges only decide positions from 8
        // up. Anything past mood2 is MoodAll.
        if(p==E_Role.AD.getValue()){return E_Role.AD;}
        else if(p==E_Role.IT.getValue()){return E_Role.IT;}
        else if(p==E_Role.Psy.getValue()){return E_Role.Psy;}
        else if(p==E_Role.OR.getValue()){return E_Role.OR;}
        else if(p==E_Role.Match.getValue()){return E_Role.Match;}
        else if(p==E_Role.Recent.getValue()){return E_Role.Recent;}
        else if(p==E_Role.PickUp.getValue()){return E_Role.PickUp;}
        else if(p==E_Role.RecentChat.getValue()){return E_Role.RecentChat;}
        else if(p>=ambass1 && p<=ambass2){return E_Role.Ambass;}
        else if(p==ambass2+1){return E_Role.ChatMuch;}
        else if(p>=nice1 && p<=nice2){return E_Role.Nice;}
        else if(p==nice2+1){return E_Role.CP;}
        else if(p>=mood1 && p<=mood2){return E_Role.Mood;}
        else{return E_Role.MoodAll;}
    }
    void SetIT(View v){
        // Fills the grid cells ll_1, iv_1, tv_1 and onward, one per al_it entry, by resolving ids
        // by name. A cell the layout lacks resolves to id 0, findViewById then returns null, and
        // the null checks skip it.
        for (int i=0;i<al_it.size();i++)
        {
            String id_ll="ll_"+(i+1);
            String id_icon="iv_"+(i+1);
            String id_name="tv_"+(i+1);
            int resId_ll = ct.getResources().getIdentifier(id_ll, "id", ct.getPackageName());
            int resId_icon = ct.getResources().getIdentifier(id_icon, "id", ct.getPackageName());
            int resId_name = ct.getResources().getIdentifier(id_name, "id", ct.getPackageName());
            LinearLayout ll=(LinearLayout)v.findViewById(resId_ll);
            ImageView iv=(ImageView)v.findViewById(resId_icon);
            TextView tv=(TextView)v.findViewById(resId_name);
            // Copy of i for the click listener, since the loop variable changes and cannot be
            // captured.
            int j=i;
            if(tv!=null){tv.setText(al_it.get(i).name);}
            if(iv!=null)
            {iv.setImageResource(getResources().getIdentifier("it0"+(i+1),"mipmap",ct.getPackageName()));}
            if(ll!=null)
            {
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        al_it.get(j).Click(ct);
                    }
                });
            }
        }
        LinearLayout ll_7=(LinearLayout)v.findViewById(R.id.ll_7);
        LinearLayout ll_8=(LinearLayout)v.findViewById(R.id.ll_8);
        // The seventh and eighth cells are hidden with INVISIBLE, which keeps their space so the
        // grid layout does not shift.
        ll_7.setVisibility(View.INVISIBLE);ll_8.setVisibility(View.INVISIBLE);
    }
    void SetCol(View v,final E_Role role){
       // Draws the title row of the Ambass, Nice or Mood block; other roles keep the title as
       // inflated. The see-all area is hidden for Mood, which has its own MoodAll row at the end
       // of the list.
       TextView tv_title=(TextView)v.findViewById(R.id.tv_title);
        RelativeLayout rl_all=(RelativeLayout)v.findViewById(R.id.rl_all);
        switch (role)
        {
            case Ambass: tv_title.setText(SpaQall.getLA("en_922"));break;
            case Nice:tv_title.setText(SpaQall.getLA("en_924"));break;
            case Mood:tv_title.setText(SpaQall.getLA("en_926"));break;
        }
        SpaQall.LanUI(ct,v,new int[]{80});
        rl_all.setVisibility(role==E_Role.Mood?View.GONE:View.VISIBLE);
        rl_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                e_click=role;
                Intent intent = new Intent(ct, Act_ChatPartners.class);
                ct.startActivity(intent);
            }
        });
    }
    void SetRow(View v,final E_Role role){
        // Configures one horizontal RecyclerView row for a fixed section: height, adapter,
        // restored scroll position and title.
        LinearLayoutManager llm = new LinearLayoutManager(ct);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        RecyclerView rv=(RecyclerView)v.findViewById(R.id.rv);
        TextView tv_title=(TextView)v.findViewById(R.id.tv_title);
        ImageView iv_qa=(ImageView)v.findViewById(R.id.iv_qa);
        RelativeLayout rl_all=(RelativeLayout)v.findViewById(R.id.rl_all);
        RelativeLayout rl_pc_refresh=(RelativeLayout)v.findViewById(R.id.rl_pc_refresh);
        rv.setLayoutManager(llm);
        SpaQall.LanUI(ct,v,new int[]{80});
       float dp=ct.getResources().getDisplayMetrics().density;
       // Row height in dp is 256 for OR, 212 for Psy and 224 otherwise. The px conversion rounds,
       // so 224 dp at density 3 gives 672.5, stored as 672.
       int dpH=role==E_Role.OR?256:224; if(role==E_Role.Psy){dpH=212;}
       int px=(int)(dpH*dp+0.5f);
        rv.getLayoutParams().height=px;
        switch (role)
        {
            case CP:
                rv.setAdapter(adapter_cp);
                // Scrolls to one before the last bound position, clamped at 0; for example, pos_cp
                // 5 gives 4 and pos_cp 0 gives 0.
                rv.scrollToPosition(pos_cp - 1 < 0 ? 0 : pos_cp - 1);
                tv_title.setText(SpaQall.getLA("en_905"));
                break;
            case OR:
                rv.setAdapter(adapter_or);
                rv.scrollToPosition(pos_or - 1 < 0 ? 0 : pos_or - 1);
                tv_title.setText(SpaQall.getLA("en_703"));
                break;
            case Psy:
                rv.setAdapter(adapter_share);
                rv.scrollToPosition(pos_share - 1 < 0 ? 0 : pos_share - 1);
                tv_title.setText(SpaQall.getLA("en_1020"));
                break;
            case ChatMuch:
                rv.setAdapter(adapter_chatMuch);
                rv.scrollToPosition(pos_chatMuch - 1<0?0:pos_chatMuch - 1);
                tv_title.setText(SpaQall.getLA("en_923"));
                break;
            case Recent:
                rv.setAdapter(adapter_recent);
                rv.scrollToPosition(pos_recent - 1<0?0:pos_recent - 1);
                tv_title.setText(SpaQall.getLA("en_918"));
                break;
            case RecentChat:
                rv.setAdapter(adapter_RecentChat);
                rv.scrollToPosition(pos_recentChat - 1 < 0 ? 0 : pos_recentChat - 1);
                tv_title.setText(SpaQall.getLA("en_921"));
                break;
            case Match:
                rv.setAdapter(adapter_match);
                rv.scrollToPosition(pos_match - 1<0?0:pos_match - 1);
                tv_title.setText(SpaQall.getLA("en_931")+" "+User.me.username+"\n"+SpaQall.getLA("en_917"));
                break;
            case PickUp:
                rv.setAdapter(adapter_PickUp);
                rv.scrollToPosition(pos_pickUp - 1 < 0 ? 0 : pos_pickUp - 1);
                tv_title.setText(SpaQall.getLA("en_1441"));
            break;
        }
        // The help icon shows only for Match and PickUp, and its dialog text is chosen by the same
        // role test.
        iv_qa.setVisibility(role==E_Role.Match || role==E_Role.PickUp?View.VISIBLE:View.GONE);
            rl_all.setVisibility(View.VISIBLE);
            rl_pc_refresh.setVisibility(View.GONE);
            iv_qa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                D_OK dok=new D_OK(ct);
                dok.iv_icon.setImageResource(R.mipmap.charge_description);
                dok.tv_title.setText(SpaQall.getLA(role==E_Role.Match?"en_932":"en_1452"));
                dok.tv_subTitle.setText("");
                dok.show();
            }
        });
            rl_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                e_click=role;
                // OR goes to the request list, Psy to the shared-content list, and every other row
                // to the chat partner list. e_click is set first.
                Intent intent = role==E_Role.OR?new Intent(ct, Act_ORRequests.class):role==E_Role.Psy?new Intent(ct, Act_Cons_Share_All.class):new Intent(ct, Act_ChatPartners.class);
                ct.startActivity(intent);
            }
        });
            rl_pc_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PCRefresh();
                }
            });
    }

    /**
     * The home list has one row per E_Role value plus one per ambassador, nice user and mood
     * request. getView works out the section for each position through ChooseRole.
     */
    class Adapter_Home extends BaseAdapter{
        @Override
        public int getCount() {return E_Role.values().length+al_ambass.size()+al_nice.size()+al_mood.size();}
        @Override
        public Object getItem(int i) {return "";}
        @Override
        public long getItemId(int i) {return i;}
        @Override
        public View getView(int p, View cv, ViewGroup vg) {
            int all=E_Role.values().length+al_ambass.size()+al_nice.size()+al_mood.size();
            int nice1=E_Role.Nice.getValue()+al_ambass.size();
            int mood1=E_Role.Mood.getValue()+al_ambass.size()+al_nice.size();
            E_Role er= ChooseRole(p);
            // The back-to-top button shows while any of the last five positions is being built;
            // with 19 rows, that is positions 14 to 18.
            rl_top.setVisibility(p>=all-5?View.VISIBLE:View.GONE);
            View v;
            // Each call inflates a new view and leaves cv unused, so every visible section is
            // rebuilt from the current lists.
            if(er==E_Role.AD)
            {v=LayoutInflater.from(ct).inflate(R.layout.v_home_ad, null);setAD(v);}
            else if(er==E_Role.IT)
            {v=LayoutInflater.from(ct).inflate(R.layout.v_home_it, null);SetIT(v);}
            else if (er==E_Role.Ambass){v=LayoutInflater.from(ct).inflate(R.layout.v_empty, null);}
            else if(er==E_Role.Nice)
            {
                // At nice1 the block title is drawn. After it, position p shows
                // al_nice[p-nice1-1]; for example, nice1 10 and p 12 give index 1.
                int rid =p!=nice1 ? R.layout.v_cp_home_col: R.layout.v_home_col_title;
                v=LayoutInflater.from(ct).inflate(rid, null);
                if(p==nice1){SetCol(v,er);}
                else {al_nice.get(p-nice1-1).updateUI(ct,v);}
            }
            else if(er==E_Role.Mood)
            {
                // Same layout for the Mood block: mood1 15 and p 16 give al_mood index 0.
                int rid =p!=mood1 ? R.layout.v_or_home: R.layout.v_home_col_title;
                v=LayoutInflater.from(ct).inflate(rid, null);
                if(p==mood1){SetCol(v,er);}
                else {al_mood.get(p-mood1-1).updateUI(ct,v);}
            }
            else if (er==E_Role.MoodAll)
            {
                v=LayoutInflater.from(ct).inflate(R.layout.v_home_mood_all, null);
                Button btn_all=(Button)v.findViewById(R.id.btn_all);
                btn_all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        e_click=E_Role.MoodAll;
                        Intent intent = new Intent(ct, Act_ORRequests.class);
                        ct.startActivity(intent);
                    }
                });
                SpaQall.LanUI(ct,v,new int[]{935});
            }
            else {v=LayoutInflater.from(ct).inflate(R.layout.v_home_row, null);
                SetRow(v,er);}
            return v;
        }
    }

    /**
     * One adapter class for all user rows. Atype picks the backing list, and a type not named in
     * the switch falls back to al_cp.
     */
    class Adapter_CP extends RecyclerView.Adapter<Adapter_CP.ViewHolder> {
        String Atype="";
        public Adapter_CP(String atype)
        {Atype=atype;}

        class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View itemView) {
                super(itemView);
            }
        }
        @Override
        public Adapter_CP.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.v_cp_home_row,parent,false);
            return new Adapter_CP.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(Adapter_CP.ViewHolder holder, final int position) {
            User u=null;
            switch (Atype){
                // Each case also records the bound position in that section's pos_* field for
                // SetRow to restore.
                case "Recent":u=al_recent.get(position);pos_recent=position;break;
                case "Match":u=al_match.get(position);pos_match=position;break;
                case "chatMuch":u=al_chatMuch.get(position);pos_chatMuch=position;break;
                case "chargeCP":u=al_chargeCP.get(position);pos_chargeCP=position;break;
                case "PickUp":u=al_pickUp.get(position);pos_pickUp=position;break;
                case "RecentChat":u=al_recentChat.get(position);pos_recentChat=position;break;
                default:u=al_cp.get(position);pos_cp=position;break;
            }
            u.updateUI(ct,holder.itemView);
            // Copied to a final local so the click listener can capture it.
            final User cp=u;
                ImageView iv_photo = (ImageView) holder.itemView.findViewById(R.id.iv_photo);
                if(iv_photo!=null){
                    iv_photo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            cp.profile(ct);
                        }
                    });
                }
        }
        @Override
        public int getItemCount() {
           // Starts from al_cp's size, so an unmatched type counts the same list onBindViewHolder
           // falls back to.
           int r = al_cp.size();
            switch (Atype){case "CP":r=al_cp.size();break;case "Recent":r=al_recent.size();break;case "Match":r=al_match.size();break;case "chatMuch":r=al_chatMuch.size();break;case "chargeCP":r=al_chargeCP.size();break;case "PickUp":r=al_pickUp.size();break;case "RecentChat":r=al_recentChat.size();break;}
            return r;
        }
    }

    /**
     * Binds al_share into the Psy row and records the last bound position in pos_share.
     */
    class Adapter_Share extends RecyclerView.Adapter<Adapter_Share.ViewHolder>{
        class ViewHolder extends RecyclerView.ViewHolder{
            public ViewHolder(View itemView) {super(itemView);}}
        @Override
        public Adapter_Share.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.v_conshare_home_row,parent,false);
            return new Adapter_Share.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(Adapter_Share.ViewHolder holder, int position) {
            pos_share=position;
            al_share.get(position).updateUI(ct,holder.itemView);
        }

        @Override
        public int getItemCount() {
            return al_share.size();
        }
    }

    /**
     * Binds al_or into the OR row. It shows the feeling label on each card, and the photo opens
     * the creator's profile.
     */
    class Adapter_OR extends RecyclerView.Adapter<Adapter_OR.ViewHolder>{
        class ViewHolder extends RecyclerView.ViewHolder{
            public ViewHolder(View itemView) {
                super(itemView);
            }
        }
        @Override
        public Adapter_OR.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.v_or_row,parent,false);
            return new Adapter_OR.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(Adapter_OR.ViewHolder holder, int position) {
            pos_or=position;
            final OpenRequest or=al_or.get(position);
            or.updateUI(ct,holder.itemView);
            ImageView iv = holder.itemView.findViewById(R.id.iv_photo);
            TextView tv_feel=holder.itemView.findViewById(R.id.tv_or_feel);
            tv_feel.setVisibility(View.VISIBLE);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    or.creator.profile(ct);
                }
            });
        }

        @Override
        public int getItemCount() {return al_or.size();}
    }
    /**
     * Binds al_pc entries into the public-chat row and records the last bound position in pos_pc.
     */
    class Adapter_PC extends RecyclerView.Adapter<Adapter_PC.ViewHolder>{
        class ViewHolder extends RecyclerView.ViewHolder{
            public ViewHolder(View itemView) {
                super(itemView);
            }
        }
        @Override
        public Adapter_PC.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.v_pc,parent,false);
            return new Adapter_PC.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(Adapter_PC.ViewHolder holder, int position) {
            pos_pc=position;
            al_pc.get(position).updateUI(ct,holder.itemView);
        }
        @Override
        public int getItemCount() {return al_pc.size();}
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Pages are the views already built by each AdHome. instantiateItem adds that view and returns
     * it as the page key, isViewFromObject compares by identity, and destroyItem removes it from
     * the container.
     */
    private  class PA_AD extends PagerAdapter {
        @Override
        public int getCount() {return al_ad.size();}

        @Override
        public Object instantiateItem(ViewGroup container, int pos) {
            View v=al_ad.get(pos).v;
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int pos, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object == view;
        }
    }

}
