/*
 * Waits for another user to answer a chat request: it plays a looping sound, animates three dots,
 * and polls the server until the request is accepted, rejected or cancelled. A one-second
 * CountDownTimer drives all of this: every third tick checks the request status, every fifth tick
 * sends a renewed notification, and when the wait limit runs out the request is cancelled. On
 * accept, the returned request goes to D_LoadRoom; on reject, a message dialog is shown. Closing
 * goes through dismiss, whose listener releases the player, stops the timer and unregisters the
 * dialog from SpaQall.
 */
package com.android.spaqall;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

public class D_WFR extends Dialog
{
    Context ct;
    Dialog me = this;
    RelativeLayout rl_cancel;
    CountDownTimer timer;
    ChatRequest request;
    TextView tv_title;
    MediaPlayer myPlayer;
    ArrayList<ImageView> al_iv = new ArrayList<ImageView>();
    /**
     * A tick counter, read modulo 3 for the dot animation and the status check, and modulo 5 for
     * the renewed notification.
     */
    int c=0;
    View vRoot;

    public D_WFR(Context _ct, ChatRequest _request)
    {
        super(_ct, android.R.style.Theme_Translucent_NoTitleBar);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.d_waiting_for_response);

        ct = _ct;
        request = _request;

        // setUI must run before setActions, which binds rl_cancel and uses vRoot.
        InitUI(); setUI(); setActions(); setTimer();
        // Back presses and outside taps cannot close the dialog, so it closes only through
        // rl_cancel, the timeout, or a check() result.
        setCancelable(false);
    }

    void InitUI()
    {
        View view = findViewById(android.R.id.content).getRootView();

        int[] a_u = new int[]{44, 906};
        SpaQall.LanUI(ct, view, a_u);
    }

    void setUI()
    {
        vRoot = findViewById(android.R.id.content).getRootView();
        rl_cancel = findViewById(R.id.rl_cancel);
        tv_title = findViewById(R.id.tv_title);
        al_iv.add((ImageView) findViewById(R.id.iv_dot1));
        al_iv.add((ImageView) findViewById(R.id.iv_dot2));
        al_iv.add((ImageView) findViewById(R.id.iv_dot3));

        tv_title.setText(SpaQall.getLA("en_326").replace("UUUU", request.responser.username));
    }

    void setTimer()
    {
        // The total wait is secs_maxRequestWait seconds, with one tick per second.
        timer = new CountDownTimer(SpaQall.secs_maxRequestWait * 1000, 1000)
        {
            @Override
            public void onTick(long l)
            {
                c = c+1;
                // A which of 0 shows one dot, 1 shows two and 2 shows all three; at c=15, which is
                // 0, so one dot shows while both check() and CallAgain() fire.
                int which = c%3;
                if(c%3==0) check();
                if(c%5==0) CallAgain();
                al_iv.get(0).setVisibility(which>=0 ? View.VISIBLE : View.GONE);
                al_iv.get(1).setVisibility(which>=1 ? View.VISIBLE : View.GONE);
                al_iv.get(2).setVisibility(which>=2 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFinish()
            {
                Cancel();
            }
        };
        timer.start();
    }

    void setActions()
    {
        me.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                // The dialog is registered on show and removed on dismiss, so SpaQall's list holds
                // it only between those two events.
                SpaQall.addDialog(me);
            }
        });
        me.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // Releases the looping player and stops the timer, so no further polls or
                // notifications go out after closing.
                myPlayer.release();
                timer.cancel();
                SpaQall.removeDialog(me);
            }
        });

        rl_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Cancel();
            }
        });

        myPlayer = MediaPlayer.create(ct, R.raw.callout);
        myPlayer.setLooping(true);
        myPlayer.start();

        request.responser.updateUI(ct, vRoot);
    }

    /**
     * Sets the request status to cancelled on the server while a loading dialog is up; the dialog
     * closes only when the server reports Result true, otherwise the message is toasted and the
     * waiting continues.
     */
    void Cancel()
    {
        final D_Loading load = new D_Loading(ct);
        load.show();
        Post post = new Post(ct, All.rootUrl+"/API.php?ReqType=ChatRequest_SetStatus");
        post.AddField("chatReqId", request.id+"");
        post.AddField("status", "cancelled");
        post.postListener = new Post.PostListener()
        {
            @Override
            public void OnFinish(String Result_str)
            {
                try {
                    load.dismiss();

                    JSONObject D = new JSONObject(Result_str);
                    if(D.getBoolean("Result"))
                    {
                        me.dismiss();
                        myPlayer.pause();
                    }
                    else {
                        All.toast(D.getString("Msg"), ct);
                    }
                } catch(Exception e) {
                    All.Logd("1856_1=>"+e.toString());
                }
            }
        };
        post.GO();
    }

    void check()
    {
        Post post = new Post(ct, All.rootUrl+"/API.php?ReqType=ChatRequest_Check");
        post.AddField("chatReqId", request.id+"");
        if(request.OR != null)
            post.AddField("ORId", request.OR.id+"");
        post.postListener = new Post.PostListener()
        {
            @Override
            public void OnFinish(String Result_str)
            {
                try {
                    JSONObject D = new JSONObject(Result_str);
                    if(D.getBoolean("Result"))
                    {
                        JSONObject jo_request = D.getJSONObject("chatRequest");
                        // The reply is parsed into a fresh ChatRequest rather than the one held
                        // here, and the fresh object is what D_LoadRoom receives.
                        ChatRequest temp = new ChatRequest();
                        temp.setByJO(jo_request);

                        // Any status other than rejected or accepted leaves the dialog waiting for
                        // the next check.
                        if (temp.e_status == ChatRequest.E_Status.rejected) {
                            me.dismiss();
                            D_Message message = new D_Message(ct);
                            String str = SpaQall.getLA("en_322").replace("UUUU", request.responser.username);
                            message.iv_icon.setImageResource(R.mipmap.reject);
                            message.tv_title.setText(str);
                            message.show();
                        }
                        else if(temp.e_status == ChatRequest.E_Status.accepted) {
                            me.dismiss();
                            D_LoadRoom load = new D_LoadRoom(ct, temp);
                            load.CheckRoom();
                            load.show();
                        }
                    }
                    else {
                        // A failed check cancels the request on the server and toasts the server's
                        // message.
                        Cancel();
                        All.toast(D.getString("Msg"), ct);
                    }
                } catch(Exception e) {
                    All.Logd("18956_2=>"+e.toString());
                }
            }
        };
        post.GO();
    }

    /**
     * Sends a repeat notification about the request with both user ids; the reply is parsed only
     * so that errors get logged, and is otherwise ignored.
     */
    void CallAgain()
    {
        Post post = new Post(ct, All.rootUrl+"/API.php?ReqType=ChatRequest_Notify");
        post.AddField("chatReqId", request.id+"");
        post.AddField("requesterId", request.requesterId+"");
        post.AddField("responserId", request.responserId+"");
        post.postListener = new Post.PostListener()
        {
            @Override
            public void OnFinish(String Result_str)
            {
                try {
                    JSONObject D = new JSONObject(Result_str);
                    D.getBoolean("Result");
                } catch(Exception e) {
                    All.Logd("19462=>"+e.toString());
                }
            }
        };
        post.GO();
    }
}
