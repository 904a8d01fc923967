/*
 * Shows the settings menu: most buttons just open another screen, while log-out and account
 * deletion first ask for confirmation in a D_YN dialog. Account deletion posts a User_Delete
 * request and, after the user acknowledges the success message, reuses LogOut. LogOut works on a
 * separate thread, clearing User.me, the Firebase instance id and the local SharedPreferences,
 * then closes the task's activities and starts Act_Intro.
 */
package com.android.spaqall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;

public class Act_Settings extends AppCompatActivity {
    Context ct = this;
    Button btn_back, btn_password, btn_email, btn_feedback, btn_tos, btn_pp, btn_noti, btn_nlp, btn_block, btn_dow_user, btn_delete;
    RelativeLayout rl_logOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_settings);

        InitUI();
        setUI();
        setActions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow = this;
    }

    void InitUI() {
        View rv = findViewById(android.R.id.content).getRootView();
        SpaQall.InitLanUI(ct, rv);
    }

    void setUI() {
        btn_back = findViewById(R.id.btn_back);
        btn_password = findViewById(R.id.btn_password);
        btn_email = findViewById(R.id.btn_email);
        btn_feedback = findViewById(R.id.btn_feedback);
        btn_tos = findViewById(R.id.btn_tos);
        btn_pp = findViewById(R.id.btn_pp);
        btn_noti = findViewById(R.id.btn_noti);
        btn_nlp = findViewById(R.id.btn_nlp);
        btn_block = findViewById(R.id.btn_block);
        btn_dow_user = findViewById(R.id.btn_dow_user);
        btn_delete = findViewById(R.id.btn_delete);
        rl_logOut = findViewById(R.id.rl_logOut);
    }

    void setActions() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ii = new Intent(ct, Act_Change_Password.class);
                ct.startActivity(ii);
            }
        });

        btn_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ii = new Intent(ct, Act_Email.class);
                ct.startActivity(ii);
            }
        });

        btn_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ii = new Intent(ct, Act_Feedback.class);
                ct.startActivity(ii);
            }
        });

        btn_tos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ii = new Intent(ct, Act_Terms_of_Services.class);
                ct.startActivity(ii);
            }
        });

        btn_pp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ii = new Intent(ct, Act_Private_Policy.class);
                ct.startActivity(ii);
            }
        });

        btn_noti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ii = new Intent(ct, Act_Noti_Switch.class);
                ct.startActivity(ii);
            }
        });

        btn_nlp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ii = new Intent(ct, Act_NLP.class);
                ct.startActivity(ii);
            }
        });

        btn_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ii = new Intent(ct, Act_Blocked.class);
                ct.startActivity(ii);
            }
        });

        rl_logOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final D_YN d_yn = new D_YN(ct);
                d_yn.tv_title.setText(SpaQall.getLA("en_235"));
                d_yn.tv_subTitle.setText(SpaQall.getLA("en_425"));
                d_yn.show();
                // The listener is set after show(), but it only runs when OK is tapped, so the
                // order has no effect.
                d_yn.lsn = new D_YN.LSN() {
                    @Override
                    public void run_ok() {
                        d_yn.dismiss();
                        LogOut();
                    }
                };
            }
        });

        btn_dow_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ii = new Intent(ct, Act_User_DL.class);
                ct.startActivity(ii);
            }
        });

        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion is started only from this dialog's OK button.
                final D_YN d_yn = new D_YN(ct);
                d_yn.iv_photo.setImageResource(R.mipmap.delete_car);
                d_yn.tv_title.setText(SpaQall.getLA("en_172"));
                d_yn.tv_subTitle.setText(SpaQall.getLA("en_285"));
                d_yn.show();
                d_yn.lsn = new D_YN.LSN() {
                    @Override
                    public void run_ok() {
                        d_yn.dismiss();
                        user_delete();
                    }
                };
            }
        });
    }

    void LogOut() {
        final D_Loading load = new D_Loading(ct);
        load.show();

        // The work runs off the main thread because deleteInstanceId is a blocking network call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The in-memory user is cleared before anything else, so it is gone even if a
                    // later step fails.
                    User.me = null;//清除登入者資料

                    // If this throws (e.g. offline), it is only logged and the log-out continues.
                    try {
                        FirebaseInstanceId.getInstance().deleteInstanceId();
                    } catch (Exception e) {
                        All.Logd("7187=>" + e.toString());
                    }

                    // commit() writes synchronously, which is acceptable on this worker thread;
                    // every key in All.sp is removed.
                    All.sp.edit().clear().commit();//清除本機資料

                    ((Activity) ct).finishAffinity();
                    // After finishAffinity on the line above closes this task's activities,
                    // Act_Intro becomes the new screen.
                    Intent i = new Intent(ct, Act_Intro.class);
                    ct.startActivity(i);

                    // The loader is dismissed last, so it stays visible through the whole
                    // sequence.
                    load.dismiss();
                } catch (Exception e) {
                    All.Logd("7187=>" + e.toString());
                }
            }
        }).start();
    }

    void user_delete() {
        final D_Loading load = new D_Loading(ct);
        load.show();

        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=User_Delete");
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String Json) {
                try {
                    load.dismiss();

                    JSONObject jo = new JSONObject(Json);
                    // On success, local data is cleared only when the user taps the message's
                    // rl_block, which calls LogOut; on failure the server's Msg is shown as a
                    // toast and the user stays signed in.
                    if (jo.getBoolean("Result")) {
                        D_Message d_message = new D_Message(ct);
                        d_message.tv_title.setText(SpaQall.getLA("en_286"));
                        d_message.show();
                        d_message.rl_block.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                d_message.dismiss();
                                LogOut();
                            }
                        });
                    } else {
                        All.toast(jo.getString("Msg"), ct);
                    }
                } catch (Exception e) {
                    All.Logd("194644=>" + e.toString());
                }
            }
        };
        post.GO();
    }
}
