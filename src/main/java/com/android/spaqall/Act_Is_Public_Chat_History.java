/*
 * Lets a chat room participant make the room's history public, with a title and, for the talker,
 * up to three tags. onCreate takes the room from SpaQall.TempRoom, binds the views, sets the
 * listeners and role-dependent visibility, then fills the topic and emotion grids. Tag picks are
 * kept in al_tag by tag_update. done checks the input before RoomPublic posts it. On success
 * RoomPublic updates the shared room from the server reply and closes the screen.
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

import org.json.JSONObject;

public class Act_Is_Public_Chat_History extends AppCompatActivity
{
    Context ct=this;
    User user;
    ChatRoom room;
    TextView tv_char_c,tv_pub;
    Button btn_back,btn_done;
    GridLayout gl_emotion,gl_topic;
    LinearLayout ll_tag;
    /**
     * Selected tags in the order they were picked; index 0 is the oldest and is the one dropped
     * when a fourth is picked.
     */
    ArrayList<Tag> al_tag=new ArrayList<>();
    EditText et_text;
    RelativeLayout rl_check,rl_talker_title,rl_cp_title;
    CheckBox cb;
    ImageView iv_qm;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_is_public_chat);
        // Same object as SpaQall.TempRoom, which RoomPublic later updates in place through
        // setByJO.
        room=SpaQall.TempRoom;
        InitUI();
        // setUI must run before setActions and setTag, which use the views it binds; setActions
        // also empties the grids before setTag fills them.
        setUI();
        setActions();
        setTag();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Records this activity as SpaQall's current context each time it comes to the front.
        SpaQall.ctnow=this;
    }

    void InitUI()
    {
        View rootView=findViewById(android.R.id.content).getRootView();
        SpaQall.InitLanUI(ct,rootView);
    }

    void setUI()
    {
        tv_char_c=(TextView) findViewById(R.id.tv_char_c);
        tv_pub=findViewById(R.id.tv_pub);
        btn_back=(Button) findViewById(R.id.btn_back);
        btn_done=findViewById(R.id.btn_done);
        gl_emotion=findViewById(R.id.gl_emotion);
        gl_topic=findViewById(R.id.gl_topic);
        ll_tag=findViewById(R.id.ll_tag);
        et_text=findViewById(R.id.et_text);
        cb=findViewById(R.id.cb);
        iv_qm=findViewById(R.id.iv_qm);
        rl_check=findViewById(R.id.rl_check);
        rl_talker_title=findViewById(R.id.rl_talker_title);
        rl_cp_title=findViewById(R.id.rl_cp_title);
        et_text.setHint(SpaQall.getLA("en_156"));
    }

    void setActions()
    {
        btn_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
        btn_done.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                done();
            }
        });
        rl_check.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Tapping anywhere on the row flips the checkbox.
                if(cb.isChecked())
                    cb.setChecked(false);
                else
                    cb.setChecked(true);
            }
        });
        iv_qm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                D_OK dok=new D_OK(ct);
                dok.iv_icon.setImageResource(R.mipmap.charge_description);
                dok.tv_title.setVisibility(View.GONE);
                dok.tv_subTitle.setText(SpaQall.getLA("en_738"));
                dok.show();
            }
        });

        // The CP sees the CP title block, anyone else the talker block; the tag area shows only
        // for the room's talker.
        rl_talker_title.setVisibility(room.CP.Id==User.me.Id?View.GONE:View.VISIBLE);
        rl_cp_title.setVisibility(room.CP.Id==User.me.Id?View.VISIBLE:View.GONE);
        ll_tag.setVisibility(room.talker.Id==User.me.Id?View.VISIBLE:View.GONE);
        // Pre-fills the title this user set before: titleCP for the CP, title otherwise.
        et_text.setText(""+(room.CP.Id==User.me.Id?room.titleCP:room.title));
        // Emptied so setTag's addView calls start from a blank grid.
        gl_topic.removeAllViews();
        gl_emotion.removeAllViews();
        String s=tv_char_c.getText().toString();
        // The layout text holds the placeholder ####, which becomes the number 150 here.
        tv_char_c.setText(s.replace("####","150"));
        tv_pub.setText(SpaQall.getLA("en_162"));

    }

    void RoomPublic(String s)
    {
        final D_Loading load=new D_Loading(ct);
        load.show();
        Post post=new Post(ct,All.rootUrl+"/API.php?ReqType=ChatRoom_UpdatePublic");
        post.AddField("chatRoomId",""+room.id);
        // Always sends "1", the public setting.
        post.AddField("value","1");
        // The field name follows the caller's role, so the CP and talker titles are stored
        // separately.
        post.AddField(User.me.Id==room.CP.Id?"titleCP":"titleTalker",""+s);
        for(int i=0;i<al_tag.size();i++)
        {
            // Each selected tag goes as a repeated talkerTagId[] field; with no selection no tag
            // field is sent.
            post.AddField("talkerTagId[]",""+al_tag.get(i).id);
        }
        post.postListener=new Post.PostListener()
        {
            @Override
            public void OnFinish(String s)
            {
                try
                {
                    JSONObject jo=new JSONObject(s);
                    // A JSON parse error or a missing key throws into the catch below, which also
                    // closes the loading dialog.
                    if(jo.getBoolean("Result"))
                    {
                        jo=jo.getJSONObject("chatRoom");
                        SpaQall.TempRoom.setByJO(jo);
                        load.dismiss();
                        // The screen closes only after a successful reply; on failure the user
                        // stays to retry.
                        finish();
                    }
                    else
                    {
                        load.dismiss();
                        All.toast("717011=>"+jo.getString("Msg"),ct);
                    }
                }
                catch (Exception ex)
                {
                    All.Logd("1856_516=>"+ex.toString());
                    load.dismiss();
                    All.toast("1856_516=>"+ex.toString(),ct);
                }
            }
        };
        post.GO();
    }

    void setTag()
    {
        al_tag.clear();
        for(Tag t:SpaQall.al_topic)
        {
            // The Tag objects come from SpaQall's shared lists, so their view and listener are set
            // again each time this screen is created.
            t.setUI(ct,false,100);
            t.lsn=new Tag.LSN()
            {
                @Override
                public void click(Tag t)
                {
                    tag_update(t);
                }
            };
            gl_topic.addView(t.v);

            // Tags the room already has are preselected through tag_update, so the three-tag cap
            // also applies here: if four stored tags A, B, C, D match, A is dropped and B, C, D
            // remain.
            if(room.ar_talkerTag!=null)
            {
                for(int i=0;i<room.ar_talkerTag.size();i++)
                {
                    if(room.ar_talkerTag.get(i).id==t.id)
                    {
                        tag_update(t);
                    }
                }
            }

        }

        for(Tag t:SpaQall.al_emotion)
        {
            t.setUI(ct,false,100);
            t.lsn=new Tag.LSN()
            {
                @Override
                public void click(Tag t)
                {
                    tag_update(t);
                }
            };
            gl_emotion.addView(t.v);
            if(room.ar_talkerTag!=null)
            {
                for(int i=0;i<room.ar_talkerTag.size();i++)
                {
                    if(room.ar_talkerTag.get(i).id==t.id)
                    {
                        tag_update(t);
                    }
                }
            }

        }
    }

    void tag_update(Tag t)
    {
        // A tag that is already selected is deselected; otherwise it is selected, evicting the
        // oldest pick first when three are held.
        int x=al_tag.indexOf(t);
        if(x>=0)
        {
            t.updateUI(ct,false);
            al_tag.remove(t);
        }
        else
        {
            All.Logd(""+al_tag.size());
            // Example: with [A, B, C] selected, picking D turns A off and leaves [B, C, D].
            if(al_tag.size()>=3)
            {
                al_tag.get(0).updateUI(ct,false);
                al_tag.remove(0);
            }
            t.updateUI(ct,true);
            al_tag.add(t);
        }
    }

    void done()
    {
        // The confirmation checkbox must be ticked before anything is sent.
        if(!cb.isChecked())
        {
            All.toast(SpaQall.getLA("en_565"),ct);
            return;
        }
        else
        {
            String s=et_text.getText().toString().trim();
            // Only the talker must enter a title; the CP may send an empty one.
            if(s.trim().isEmpty()&&User.me.Id==room.talker.Id)
            {
                All.toast(SpaQall.getLA("en_156"),ct);
                return;
            }
            // The talker must pick between one and three tags.
            if(User.me.Id==room.talker.Id&&(al_tag.size()==0||al_tag.size()>3))
            {
                All.toast(SpaQall.getLA("en_566"),ct);
                return;
            }
            RoomPublic(s);
        }

    }
}
