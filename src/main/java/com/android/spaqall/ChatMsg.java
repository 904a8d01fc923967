/*
 * Models one chat message and its row UI. setByJO fills the fields from a server JSON object and
 * picks a display type, and updateUI binds those fields onto a row view and wires its click
 * handlers. The voice methods stream and play the audio: Play creates the MediaPlayer on first tap
 * through InitVoice and afterwards toggles pause and resume. A CountDownTimer polls the playback
 * position into PlayTime, which the bar methods use to animate a marker across the voice bar. The
 * static all_flag lets a newly played message make any other playing message pause itself.
 * updateUI must run before Play, because the voice methods look up their views through the stored
 * row view v.
 */
package com.android.spaqall;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URL;

import org.json.JSONObject;

public class ChatMsg {
    /**
     * For a createTime shaped like "YYYY-MM-DD HH:MM:SS", substring(11,16) gives Hour_system_time
     * as "HH:MM".
     */
    String Username, createTime,Hour_system_time;
    /**
     * Whole seconds shown as "<n>S": the server's value is truncated, then one is added, so 4.7
     * becomes 5 and 0.2 becomes 1.
     */
    int duration;

    /**
     * PlayTime is the last polled position and PlayDuration the track length in ms from the
     * player. PlayDuration starts at 1 so PlayTime/PlayDuration never divides by zero before the
     * audio is loaded, which puts the bar at 0.
     */
    float PlayTime = 0, PlayDuration =1; //  it is milliseconds
    String text;
    String trsText;
    /**
     * Shown in tv_msg_trs in place of trsText when e_mode is other_trs.
     */
    String other_TrsText; //other_trs

    String voiceFN; //voice
    int senderId,chatRoomId,id;
    String dHMS;
    /**
     * The nav types carry only the original text or voice, the trs types add a translation, and
     * img is a picture message.
     */
    enum E_Type{navText,trsText,navVoice,trsVoice, img}
    enum E_Mode{org_msg,other_trs}

    E_Mode e_mode = E_Mode.org_msg;
    CountDownTimer RunTimer;
    URL photoUrl,imgUrl_raw,imgUrl_512;
    ValueAnimator anim;
    MediaPlayer mediaplayer;

    View v;
    /**
     * Shared by every instance and flipped on each Play. A playing instance whose this_flag no
     * longer matches pauses itself on its next timer tick.
     */
    static Boolean all_flag =false;

    /**
     * Cached measured width of v_voice_bar; it stays 0 until the first layout pass has been read.
     */
    float voiceWidth =0;


    /**
     * Callbacks to the owner: StatusChange fires from updateVoiceUI after each play-state change,
     * and AllNote fires from the option dialog. The default no-op instance lets both be called
     * without a null check.
     */
    interface LSN {
        public void StatusChange();
        public void AllNote();
    }

    LSN lsn =new LSN() {
        @Override
        public void StatusChange() {

        }
        @Override
        public void AllNote() {

        }
    };


    Boolean this_flag = false;
    Boolean isPlay = false;
    Boolean isNote = false;
    Boolean isChatter =false;

    E_Type e_type =E_Type.navText; // default type

    /**
     * Each field sits in its own try, so a missing or malformed key only logs and leaves that
     * field as it was. The type is decided in order: first voice or text, then trsText upgrades it
     * to a trs type, and finally imgFN overrides it to img.
     */
    void setByJO(JSONObject jo) {
        try{
            All.Logd("99821=>jo "+jo.toString());

            try {id = jo.getInt("id");} catch (Exception ex) {All.Logd("01760=>" + ex.toString());}
            try {createTime = jo.getString("createTime");
                // If createTime is shorter than 16 characters the substring throws; the exception
                // is caught, createTime is kept and Hour_system_time is left unchanged.
                Hour_system_time =createTime.substring(11,16);
            } catch (Exception ex) {All.Logd("017=>"+ex.toString());}
            try {senderId = jo.getInt("senderId");} catch (Exception ex) {All.Logd("018=>"+ex.toString());}
            try {chatRoomId = jo.getInt("chatRoomId");} catch (Exception ex) {All.Logd("019=>"+ex.toString());}
            try {Username = jo.getString("Username");} catch (Exception ex) {All.Logd("020=>"+ex.toString());}

            try {if (jo.has("dHMS"))dHMS =jo.getString("dHMS");} catch (Exception ex) {All.Logd("021=>"+ex.toString());}
            try {if (!jo.isNull("text"))text = jo.getString("text");} catch (Exception ex) {All.Logd("022=>"+ex.toString());}

//               update type for the parent
             try{e_type= jo.getString("type").equals("voice")?E_Type.navVoice:E_Type.navText;} catch (Exception ex) {All.Logd("023=>"+ex.toString());}

            //  update the translated text and update structure .
            try{if (!jo.isNull("trsText")){
                trsText=jo.getString("trsText");
                // navText becomes trsText and anything else becomes trsVoice, so a "voice" message
                // with a translation ends up as trsVoice.
                e_type =e_type== E_Type.navText?E_Type.trsText: E_Type.trsVoice;
            }} catch (Exception ex){All.Logd("024=>"+ex.toString());}

            //update the imgurl and raw url and update type
            try {
                if(!jo.isNull("imgFN")){
                    String path = jo.getString("imgFN");
                    imgUrl_raw = new URL(All.rootUrl+"/upload/chatImg/"+path);
                    imgUrl_512 = new URL(All.rootUrl+"/upload/chatImg/"+path+"_512");
                    // img takes precedence over every earlier type choice, even when trsText was
                    // present.
                    e_type = E_Type.img;
                }
            }catch(Exception ex){All.Logd("024=>"+ex.toString());}

            // The double is cast to int before the +1, so 2.9 gives 3.
            try{ duration = (int) jo.getDouble("duration")+1; } catch (Exception ex) {All.Logd("025=>"+ex.toString());}
            try {if (jo.has("dHMS"))dHMS =jo.getString("dHMS");} catch (Exception ex) {All.Logd("026=>"+ex.toString());}
            try { if(jo.has("isNoted")) isNote = jo.getBoolean("isNoted");} catch(Exception ex){All.Logd("98721=>"+ex.toString());

            }
            // The file name is later appended to rootUrl + "/upload/voice/" in InitVoice.
            try{ voiceFN = jo.getString("voiceFN"); } catch (Exception ex) {All.Logd("901=>"+ex.toString());}



        }catch(Exception ex) {All.Logd("99821=>"+ex.toString());}
    }

    /**
     * Every view is null-checked, so one method can bind layouts that contain only some of these
     * ids. rootView is kept in v for Play and the bar methods, so v always refers to the most
     * recently bound view.
     */
    void updateUI(Context ct, View rootView){
        try{
            this.v = rootView;
            // True for the text and image types. It hides the voice controls below.
            Boolean video_type = e_type == E_Type.navText || e_type == E_Type.trsText || e_type == E_Type.img;
            // For example, navVoice in org_msg mode gives false, while any type in other_trs mode
            // gives true.
            Boolean show_trs = e_type == E_Type.trsText || e_type == E_Type.trsVoice || e_mode == E_Mode.other_trs;

            TextView tv_msg_name =  rootView.findViewById(R.id.tv_msg_name);
            TextView tv_msg_time =  rootView.findViewById(R.id.tv_msg_time);
            TextView tv_msg_nav =  rootView.findViewById(R.id.tv_msg_nav);
            TextView tv_msg_trs = rootView.findViewById(R.id.tv_msg_trs);
            TextView tv_duration =rootView.findViewById(R.id.tv_duration);
            ImageView iv_msg_photo = rootView.findViewById(R.id.iv_msg_photo);
            ImageView iv_play =rootView.findViewById(R.id.iv_play);
            ImageView iv_played =rootView.findViewById(R.id.iv_played);
            ImageView iv_noted = rootView.findViewById(R.id.iv_noted);
            ImageView iv_trs = rootView.findViewById(R.id.iv_trs);
            ImageView iv_img = rootView.findViewById(R.id.iv_img);
            ImageView iv_bar = rootView.findViewById(R.id.iv_bar);
            View v_bar1 = rootView.findViewById(R.id.v_msg_bar1);
            View v_bar2 = rootView.findViewById(R.id.v_msg_bar2);
            View v_bar3 = rootView.findViewById(R.id.v_msg_bar3);
            View v_voice_bar = rootView.findViewById(R.id.v_voice_bar);
            RelativeLayout rl_voice = rootView.findViewById(R.id.rl_voice);
            RelativeLayout rl_msg = rootView.findViewById(R.id.rl_msg);
            Button btn_play = rootView.findViewById(R.id.btn_play);


            //  set username
            if(tv_msg_name!=null && Username !=null) {
                tv_msg_name.setText(Username + "");
            }
            //   this if for handle showing the username in the multi window.
            if(tv_msg_name!=null) {
                // The view is made visible first and then hidden only when there is no Username,
                // which resets a reused row view in both directions.
                tv_msg_name.setVisibility(View.VISIBLE);
                if(Username==null) {
                    tv_msg_name.setVisibility(View.GONE);
                }
            }

            //  set time
            if(tv_msg_time !=null)
                tv_msg_time.setText(dHMS+"");

            //  set navigation text
            if(tv_msg_nav!=null)tv_msg_nav.setText(text+""); // both voice and text type can use the text field.

            //  set the translation text
            if(tv_msg_trs!=null && e_mode == E_Mode.org_msg)tv_msg_trs.setText(trsText);
            // Only one of the two setText calls runs, depending on e_mode.
            if(tv_msg_trs!=null && e_mode == E_Mode.other_trs)tv_msg_trs.setText(other_TrsText);


            if(tv_duration!=null)tv_duration.setText(duration+"S");

            if(iv_msg_photo !=null)iv_msg_photo.setVisibility(View.VISIBLE);
            // The photo is set visible and then hidden when photoUrl is null, so a reused row
            // never keeps a stale state.
            if(photoUrl==null && iv_msg_photo !=null) iv_msg_photo.setVisibility(View.GONE);
            if(iv_msg_photo !=null && photoUrl !=null)  All.PutImage(iv_msg_photo, photoUrl, ct,"1105");


            //  set the played
            if(iv_played !=null) iv_played.setVisibility(isPlay?View.VISIBLE:View.GONE);
            //  set the note
            if(iv_noted !=null) iv_noted.setVisibility(isNote?View.VISIBLE:View.GONE);

            //  set nav text
            if(tv_msg_nav !=null)tv_msg_nav.setVisibility(e_type== E_Type.navVoice?View.GONE: View.VISIBLE);
            //  set tran text
            if(tv_msg_trs !=null)tv_msg_trs.setVisibility(show_trs?View.VISIBLE:View.GONE);
            //  set tran icn
            if(iv_trs !=null)iv_trs.setVisibility(show_trs?View.VISIBLE:View.GONE);


            //  set bars
            if(v_bar1 !=null)v_bar1.setVisibility(show_trs?View.VISIBLE:View.GONE);
            if(v_bar2 !=null)v_bar2.setVisibility(show_trs?View.VISIBLE:View.GONE);
            if(v_bar3 !=null)v_bar3.setVisibility(show_trs?View.VISIBLE:View.GONE);


            //  SET VOICEUI
            if(btn_play !=null) btn_play.setVisibility(video_type?View.GONE:View.VISIBLE);
            if(rl_voice !=null) rl_voice.setVisibility(video_type?View.GONE:View.VISIBLE);
            // The icon follows the live player state, so rebinding a message that is playing keeps
            // the stop icon.
            if(iv_play !=null) iv_play.setImageResource(mediaplayer!=null && mediaplayer.isPlaying()?R.mipmap.mic_stop:R.mipmap.mic_play);

            if(iv_bar !=null && v_voice_bar !=null){

                // The bar's width is 0 before layout, so on the first bind the position is set in
                // a posted Runnable and the width is cached. Example: width 300, PlayTime 1500 and
                // PlayDuration 6000 give x = 75.
                if(voiceWidth == 0){

                    v_voice_bar .post((new Runnable() {
                        @Override
                        public void run() {
                            iv_bar.setX(v_voice_bar.getWidth() * (PlayTime/ PlayDuration));
                            voiceWidth = v_voice_bar.getWidth();
                        }
                    }));

                }else{
                    // The cached width lets later binds place the marker at once without waiting
                    // for layout.
                    iv_bar.setX(voiceWidth * (PlayTime/ PlayDuration));
                }

            }

            //  resume the bar animation while playing
            if(mediaplayer!=null &&mediaplayer.isPlaying()) VoiceBarUI();


            //  set voice play button.
            if(btn_play !=null){
                // The play handler is attached only for voice types; for the other types the
                // button is hidden above.
                if(!video_type) btn_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Play(ct);
                    }
                });
            }

            //  SET MSG and IMG UI
            if(rl_msg!=null) {
                // handle the visibility
                rl_msg.setVisibility(e_type== E_Type.img?View.GONE: View.VISIBLE);

                // A long press on the bubble opens the option dialog for every message type.
                rl_msg.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        ChatOption(ct);
                        return true;
                    }
                });
                }

            if(iv_img !=null)iv_img.setVisibility(e_type==E_Type.img?View.VISIBLE:View.GONE);

            //  update img ui
            if(iv_img !=null) {
                // The image handlers and loading happen only when imgFN produced imgUrl_512.
                if(imgUrl_512!=null){
                            
                    // handle press
                    iv_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A tap opens a full-screen dialog that shows the 512 variant, fitted
                            // and centred, with an empty title.
                            D_Full d_full = new D_Full(ct);
                            d_full.tv_title.setText("");
                            d_full.iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            All.PutImage(d_full.iv,imgUrl_512,ct,"010");
                            d_full.show();
                        }
                    });

                    // handle long press
                    iv_img.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            ChatOption(ct);
                            return true;
                        }
                    });

                    All.PutImage(iv_img,imgUrl_512,ct,"010");

            }
            }


        }catch(Exception ex){ All.Logd("104_1=>"+ex.toString());}
    }

    /**
     * Flipping all_flag and copying it into this_flag makes this message the current one. On the
     * first call the player does not exist yet, so the row is marked played, a loading dialog is
     * shown and InitVoice runs from a 50 ms timer. Later calls toggle pause and resume on the
     * existing player.
     */
    void Play(Context ct){

        //  stop all play;
        ChatMsg.all_flag = !ChatMsg.all_flag;
        this.this_flag = ChatMsg.all_flag;

        if(mediaplayer ==null){
            isPlay =true;
            v.findViewById(R.id.iv_played).setVisibility(isPlay ? View.VISIBLE : View.GONE);
            ImageView iv_play = v.findViewById(R.id.iv_play);
            iv_play.setImageResource(R.mipmap.mic_stop);


            D_Loading d_loading =new D_Loading(ct);
            d_loading.show();
            // InitVoice runs from a later main-thread callback, after show() has been called,
            // because its synchronous prepare blocks until the audio is ready.
            new CountDownTimer(50,50){
                @Override
                public void onTick(long l) {

                }
                @Override
                public void onFinish() {
                    InitVoice(ct);
                    d_loading.dismiss();
                }
            }.start();
        }

        else{
            // The player and RunTimer are paused or started together so position polling matches
            // playback, and updateVoiceUI then refreshes the icon and the bar.
            if(mediaplayer.isPlaying()){
                mediaplayer.pause();
                RunTimer.cancel();
            }else{
                mediaplayer.start();
                // CountDownTimer.start restarts the countdown with the full length it was built
                // with in InitVoice.
                RunTimer.start();
            }updateVoiceUI();
        }

    }



    /**
     * Animates iv_bar linearly from the current fraction of the bar width to the full width over
     * the remaining milliseconds. Example: width 300, PlayTime 2000 and PlayDuration 8000 animate
     * from 75 to 300 over 6000 ms. Any running animation is cancelled first so two animators do
     * not drive the same view.
     */
    void VoiceBarUI(){
        // Voice animation
        ImageView iv_bar = v.findViewById(R.id.iv_bar);
        final View v_voice_bar = v.findViewById(R.id.v_voice_bar);

        v_voice_bar.post(new Runnable() {
            @Override
            public void run() {
                if(anim!=null) anim.cancel();
                float parentWidth = v_voice_bar.getWidth();
                float now_x = (float) (PlayTime/ PlayDuration*parentWidth);
                anim = ObjectAnimator.ofFloat(iv_bar,"x", now_x,parentWidth);
                anim.setInterpolator(new LinearInterpolator());
                anim.setDuration((int)(PlayDuration- PlayTime));
                anim.start();

            }
        });
    }

    /**
     * Needs both mediaplayer and v to be set. While playing it starts a bar animation from the
     * current position; when paused it cancels the animation, so the marker stays where it
     * stopped.
     */
    void updateVoiceUI(){

            // Voice animation
            ImageView iv_play =v.findViewById(R.id.iv_play);
            if(iv_play!=null) iv_play.setImageResource(mediaplayer.isPlaying()?R.mipmap.mic_stop:R.mipmap.mic_play);
            // Lets the owner react to every play or pause, for example to refresh its own list.
            lsn.StatusChange();

            if(mediaplayer.isPlaying()){

                ImageView iv_bar = v.findViewById(R.id.iv_bar);
                final View v_voice_bar = v.findViewById(R.id.v_voice_bar);


                v_voice_bar.post(new Runnable() {
                    @Override
                    public void run() {

                            float parentWidth = v_voice_bar.getWidth();
                            float now_x = (float) (PlayTime/ PlayDuration*parentWidth);
                            anim = ObjectAnimator.ofFloat(iv_bar,"x", now_x,parentWidth);
                            anim.setInterpolator(new LinearInterpolator());
                            anim.setDuration((int)(PlayDuration- PlayTime));
                            anim.start();
                    }
                });




            }else anim.cancel();


    }

    /**
     * Builds the player from rootUrl + "/upload/voice/" + voiceFN and prepares it synchronously,
     * then takes PlayDuration from it. On any failure the player is released and set to null, so
     * the next Play goes through this setup again.
     */
    void InitVoice(Context ct){
        try{

            mediaplayer =new MediaPlayer();
            mediaplayer.setDataSource(All.rootUrl+"/upload/voice/"+voiceFN);
            mediaplayer.prepare();

            PlayDuration = mediaplayer.getDuration();

            // The timer runs for the remaining milliseconds at that moment and ticks every 100 ms.
            RunTimer = new CountDownTimer((int) (PlayDuration- PlayTime),100) {
                @Override
                public void onTick(long l) {

                    try{
                        if(mediaplayer.isPlaying()) {
                                // Keeps PlayTime current so the bar math and any later rebinding
                                // start from the real position.
                                PlayTime =mediaplayer.getCurrentPosition();
                                // another message started playing: pause this one
                                if(this_flag != ChatMsg.all_flag){
                                    mediaplayer.pause();
                                    updateVoiceUI();
                                }

                        }
                    }catch(Exception ex){All.Logd("0779=>"+ex.toString());}
                }

                @Override
                public void onFinish() {

                }
            };



            mediaplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaplayer.start();
                    RunTimer.start();
                }
            });



            // On completion PlayTime returns to 0 and the marker moves to x = 0, so the next play
            // starts from the left; updateVoiceUI then shows the play icon and cancels the
            // animation.
            mediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    try{
                        ChatMsg.this.PlayTime =0;
                        RunTimer.cancel();

                        ImageView iv_bar = v.findViewById(R.id.iv_bar);
                        if(iv_bar!=null) iv_bar.setX(0);

                        updateVoiceUI();

                    }catch(Exception ex){All.Logd("0779=>"+ex.toString());}
                }
            });



            // Just after prepare the player is not playing, so this branch starts playback and the
            // polling timer.
            if(mediaplayer.isPlaying()){
                mediaplayer.pause();
                RunTimer.cancel();
            }else{
                mediaplayer.start();
                RunTimer.start();
            }updateVoiceUI();
        }catch(Exception ex){All.Logd("0779=>"+ex.toString());
            if(mediaplayer!=null){ mediaplayer.release(); mediaplayer =null; }
        }
    }

    /**
     * Builds the option dialog for this message and routes its all-note button to lsn.AllNote
     * before closing it. The visibility of each option row is read right after the dialog is
     * built, and the dialog is shown only when at least one row is visible.
     */
    void ChatOption(Context ct){

        D_Chat_Option op =new D_Chat_Option(ct,this);

        //  Set the all note ui interface ...
        op.btn_all_note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lsn.AllNote();
                op.dismiss();
            }
        });

        //  show the dialog only if any option is visible.

        Boolean rl_note_gone =op.rl_note.getVisibility() == View.GONE;
        Boolean rl_all_note_gone =op.rl_all_note.getVisibility() == View.GONE;
        Boolean rl_both_gone =op.rl_both.getVisibility() == View.GONE;
        Boolean rl_trs_gone =op.rl_trs.getVisibility() == View.GONE;
        Boolean rl_nav_gone =op.rl_nav.getVisibility() == View.GONE;
        Boolean rl_img =op.rl_img.getVisibility() == View.GONE;

        if(!( rl_note_gone && rl_all_note_gone && rl_both_gone && rl_trs_gone && rl_nav_gone &&  rl_img ))
         op.show();
    }
}
