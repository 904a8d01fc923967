/*
 * Screen for choosing how the room in Static_Data.End_Room is published: a title plus tags picked
 * from topic and emotion grids. When the current user is the room's CP, the tag section is hidden
 * and only the confirmation checkbox is checked before saving. Selected tags live in al_tag, which
 * tag_update keeps to at most three by dropping the oldest pick. done hands the title and tag list
 * back through SpaQall.EndChatPubTitle and EndChatPubTag, then finishes.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class Act_Is_Public_Chat extends AppCompatActivity {

    Context ct=this;

    Button btn_back,btn_done;

    ImageView iv_qm;

    GridLayout gl_emotion,gl_topic;

    EditText et_text;

    CheckBox cb;

    TextView tv_char_c,tv_pub;

    LinearLayout ll_tag;

    RelativeLayout rl_check,rl_talker_title,rl_cp_title;

    /**
     * Currently selected tags in order of selection; index 0 is the oldest and the first to be
     * evicted.
     */
    ArrayList<Tag> al_tag=new ArrayList<>();

    ChatRoom EndRoom;

    Boolean Room_isCP=false;

    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_is_public_chat);

        // onCreate reads EndRoom.CP.Id at once, so Static_Data.End_Room and its CP must be
        // non-null before this activity starts.
        EndRoom=Static_Data.End_Room;
        // true only when the room's CP has the same Id as the logged-in user.
        Room_isCP=(EndRoom.CP.Id==User.me.Id);

        InitUI();
        setUI();
        setActions();
        setTag();
    }
    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow=this;
    }

    void InitUI(){
        View v_root= findViewById(android.R.id.content).getRootView();
        SpaQall.InitLanUI(ct,v_root);
    }
    void setUI(){
        btn_back=(Button)findViewById(R.id.btn_back);
        btn_done=(Button)findViewById(R.id.btn_done);
        gl_emotion=(GridLayout)findViewById(R.id.gl_emotion);
        gl_topic=(GridLayout)findViewById(R.id.gl_topic);
        ll_tag=(LinearLayout)findViewById(R.id.ll_tag);
        tv_char_c=(TextView)findViewById(R.id.tv_char_c);
        tv_pub=(TextView)findViewById(R.id.tv_pub);
        et_text=(EditText)findViewById(R.id.et_text);
        cb=(CheckBox)findViewById(R.id.cb);
        rl_check=(RelativeLayout)findViewById(R.id.rl_check);
        iv_qm=(ImageView)findViewById(R.id.iv_qm);
        rl_talker_title=(RelativeLayout)findViewById(R.id.rl_talker_title);
        rl_cp_title=(RelativeLayout)findViewById(R.id.rl_cp_title);
    }
    void setActions(){

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        // Tapping the whole row flips the checkbox, so the user does not have to hit the box
        // itself.
        rl_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cb.isChecked()){
                    cb.setChecked(false);
                }else {
                    cb.setChecked(true);
                }
            }
        });
        iv_qm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                D_OK dok=new D_OK(ct);
                dok.iv_icon.setImageResource(R.mipmap.charge_description);
                dok.tv_title.setVisibility(View.GONE);
                dok.tv_subTitle.setText(SpaQall.getLA("en_738"));
                dok.show();
            }
        });

        //初始化
        rl_talker_title.setVisibility(Room_isCP? View.GONE:View.VISIBLE);
        rl_cp_title.setVisibility(Room_isCP? View.VISIBLE:View.GONE);
        ll_tag.setVisibility(Room_isCP? View.GONE:View.VISIBLE);
        et_text.setText(SpaQall.EndChatPubTitle);

        String c=tv_char_c.getText().toString();
        // Fills the "####" placeholder in the counter label with 150.
        c= c.replace("####","150");
        tv_char_c.setText(c);

        tv_pub.setText(SpaQall.getLA("en_162"));

        // The grids are emptied here because setTag, which runs next in onCreate, adds every tag
        // view to them.
        gl_topic.removeAllViews();
        gl_emotion.removeAllViews();
    }
    /**
     * Reuses the shared Tag objects from SpaQall.al_topic and al_emotion, giving each a fresh view
     * setup and click listener before adding its view to a grid. A tag is preselected when its id
     * appears in End_Room.ar_tag, but only if OR is also non-null. Each match goes through the
     * toggle in tag_update, so an id listed twice ends up unselected. More than three matches
     * leave only the last three selected.
     */
    void setTag(){

        al_tag.clear();

        for(final Tag Atag: SpaQall.al_topic){
            Atag.setUI(ct,false,100);
            Atag.lsn=new Tag.LSN() {
                @Override
                public void click(Tag tag) {
                    tag_update(tag);
                }
            };
            gl_topic.addView(Atag.v);

            //初始化
            if(Static_Data.End_Room.ar_tag!=null && Static_Data.End_Room.OR!=null){
                for(int i=0;i<Static_Data.End_Room.ar_tag.size();i++){
                    Tag t= Static_Data.End_Room.ar_tag.get(i);
                    if(t.id==Atag.id){
                        tag_update(Atag);
                    }
                }
            }
        }
        for(final  Tag Atag:SpaQall.al_emotion){
            Atag.setUI(ct,false,100);
            Atag.lsn=new Tag.LSN() {
                @Override
                public void click(Tag tag) {
                    tag_update(tag);
                }
            };
            gl_emotion.addView(Atag.v);

            //初始化
            if(Static_Data.End_Room.ar_tag!=null && Static_Data.End_Room.OR!=null){
                for(int i=0;i<Static_Data.End_Room.ar_tag.size();i++){
                    Tag t= Static_Data.End_Room.ar_tag.get(i);
                    if(t.id==Atag.id){
                        tag_update(Atag);
                    }
                }
            }
        }
    }
    /**
     * Toggles a tag. If it is already selected, it is unhighlighted and removed. Otherwise, when
     * three are already held, the oldest is dropped first. For example, with [A,B,C], tapping D
     * gives [B,C,D], and A loses its highlight.
     */
    void tag_update(Tag tag){
        if(al_tag.indexOf(tag)>=0) {

            tag.updateUI(ct,false);
            al_tag.remove(tag);
        }else{

            if(al_tag.size()>=3){
                al_tag.get(0).updateUI(ct,false);
                al_tag.remove(0);
            }

            tag.updateUI(ct,true);
            al_tag.add(tag);

        }
    }
    /**
     * The checkbox is required for every user. Only a non-CP must also give a non-blank title and
     * between one and three tags. The title is stored untrimmed, and al_tag is handed over as the
     * same list object.
     */
    void done(){

        if(!cb.isChecked()){
            All.toast(SpaQall.getLA("en_565"),ct);
            return ;
        }

        String title=et_text.getText().toString();

        if(!Room_isCP){
            if(title.trim().isEmpty()){
                All.toast(SpaQall.getLA("en_156"),ct);
                return ;
            }
            if(!(al_tag.size()>0 && al_tag.size()<=3)){
                All.toast(SpaQall.getLA("en_566"),ct);
                return ;
            }
        }

        SpaQall.EndChatPubTag=al_tag;
        SpaQall.EndChatPubTitle=title;
        finish();
    }
}
