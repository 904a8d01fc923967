/*
 * Lets the user cash out earned Qoins to the email stored as User.me.paypalEmail. update_UI shows
 * both balances and picks which block is visible: ll_unlogin when no email is stored, rl_islogin
 * when one is. The amount is chosen in thousands in a D_Transfer dialog, kept in cost and shown as
 * four digits. Redeeming needs cost of at least 5, then the password overlay rl_password. Next
 * comes a User_CheckPW post, a confirm dialog and finally a Qoins_Redeem post with the same
 * password. is_check_redeem decides what a successful password check leads to.
 */
package com.android.spaqall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

public class Act_Redeem extends AppCompatActivity {
    Context ct = this;
    RelativeLayout rl_islogin;
    LinearLayout ll_unlogin;
    LinearLayout ll_value;
    RelativeLayout rl_password;
    Button btn_back;
    Button btn_done;
    TextView tv_qoinsEarned;
    TextView tv_qoinsChat;
    EditText et_pay_email;
    EditText et_password;
    Button btn_email_done;
    Button btn_password_done;
    ImageView iv_ps;
    Button btn_redeem_done;
    TextView tv_1;
    TextView tv_2;
    TextView tv_3;
    TextView tv_4;


    User user;
    /**
     * Amount to redeem in thousands of Qoins. For example, 12 is sent as 12000, and the minimum of
     * 5 matches the 5000 shown in the rate text.
     */
    int cost = 0;
    /**
     * Set true only by the redeem button, so a successful password check goes on to the confirm
     * dialog.
     */
    Boolean is_check_redeem = false;
    Boolean is_show_ps = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_redeem);
        setUI();
        setActions();
        update_UI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow = this;
    }

    @Override
    public void onBackPressed(){
        // Back first closes the password overlay if it is open. Only a second back press leaves
        // the screen. btn_back behaves the same way.
        if(rl_password.getVisibility()==View.VISIBLE){
            rl_password.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    void setUI() {
        btn_back =(Button) findViewById(R.id.btn_back);
        btn_redeem_done =(Button) findViewById(R.id.btn_redeem_done);
        btn_email_done =(Button) findViewById(R.id.btn_email_done);
        btn_password_done =(Button) findViewById(R.id.btn_password_done);
        tv_qoinsChat=(TextView) findViewById(R.id.tv_qoinsChat);
        tv_qoinsEarned =(TextView) findViewById(R.id.tv_qoinsEarned);
        et_pay_email =(EditText) findViewById(R.id.et_pay_email);
        et_password =(EditText) findViewById(R.id.et_password);
        ll_unlogin =(LinearLayout) findViewById(R.id.ll_unlogin);
        ll_value =(LinearLayout) findViewById(R.id.ll_value);
        rl_islogin =(RelativeLayout) findViewById(R.id.rl_islogin);

        rl_password =(RelativeLayout) findViewById(R.id.rl_password);
        iv_ps =(ImageView) findViewById(R.id.iv_ps);
        tv_1 =(TextView) findViewById(R.id.tv_1);
        tv_2 =(TextView) findViewById(R.id.tv_2);
        tv_3 =(TextView) findViewById(R.id.tv_3);
        tv_4 =(TextView) findViewById(R.id.tv_4);


    }

    void setActions() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(rl_password.getVisibility()==View.VISIBLE){
                    rl_password.setVisibility(View.GONE);
                } else {
                    finish();
                }
            }
        });



        btn_password_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PW_Check(et_password.getText().toString());
            }
        });

        btn_redeem_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cost starts at 0, so the user must pick at least 5 in the transfer dialog before
                // the overlay opens.
                if(cost < 5) {
                    All.toast(SpaQall.getLA("en_639"), ct);
                } else {
                    is_check_redeem = true;
                    // Clears any earlier password so each redeem attempt needs it typed again.
                    et_password.setText("");
                    rl_password.setVisibility(View.VISIBLE);
                }
            }
        });

        // The empty listener makes the overlay clickable, so taps on it are consumed and do not
        // reach the views underneath.
        rl_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        iv_ps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                is_show_ps = !is_show_ps;
                iv_ps.setImageResource( is_show_ps?R.mipmap.close_eyes:R.mipmap.eyes_blue);
                // Switches between visible and masked password text. The image shown reflects the
                // new state.
                et_password.setInputType(  is_show_ps? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // Puts the cursor back at the end of the text after the input type changes.
                et_password.setSelection(et_password.getText().length());
            }
        });

        btn_email_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                update_Paypal();
            }
        });
        // The earned balance opens its history; the chat balance opens the transfer of earned
        // Qoins into chat Qoins.
        tv_qoinsEarned.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ct, Act_EarnedQoins.class));
            }
        });
        tv_qoinsChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ct, Act_Transfer.class));
            }
        });
        ll_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Integer division gives the largest whole number of thousands, capped at 1000.
                // For example, a balance of 123456 gives 123 and a balance of 2500000 gives 1000.
                int ml = User.me.qoinsEarned.balance /1000;
                if(ml > 1000) {
                    ml = 1000;
                }
                final D_Transfer trans = new D_Transfer(ct, cost, 5, ml);
                trans.tv_title.setText(SpaQall.getLA("en_427"));
                // ml is printed with "000" added, e.g. "5000 ~ 123000", matching the thousands
                // unit of cost.
                trans.tv_rate.setText(SpaQall.getLA("en_428")+" 5000 ~ " + ml + "000");
                trans.lsn = new D_Transfer.LSN() {
                    @Override
                    public void ok() {
                        try{
                            // The digits are redrawn from the dialog's value before cost takes
                            // that value. An exception here leaves cost unchanged and the dialog
                            // open.
                            transUI(trans.cost);
                            cost = trans.cost;
                            trans.dismiss();
                        } catch (Exception e) {
                            All.Logd("1441=>"+e.toString());
                        }
                    }
                };
                trans.show();
            }
        });
    }

    /**
     * Splits value into four digits, one per view. For example, 1234 gives 1,2,3,4 and 57 gives
     * 0,0,5,7. The cap of 1000 keeps tv_1 at a single digit.
     */
    void transUI(int value) {
        tv_1.setText(""+(value/1000));
        tv_2.setText(""+(value%1000/100));
        tv_3.setText(""+(value%100/10));
        tv_4.setText(""+(value%10));
    }

    void update_UI() {
        // Balances are read once here. They are not read again after a successful redeem, because
        // the activity finishes then.
        tv_qoinsEarned.setText(User.me.qoinsEarned.balance+"");
        tv_qoinsChat.setText(User.me.qoinsChat.balance+"");
        et_pay_email.setText( User.me.paypalEmail!=null? User.me.paypalEmail:"" );
        // A null email shows the email-entry block, and any stored email shows the redeem block.
        rl_islogin.setVisibility(User.me.paypalEmail==null?View.GONE:View.VISIBLE);
        ll_unlogin.setVisibility(User.me.paypalEmail==null?View.VISIBLE:View.GONE);
    }

    void update_Paypal() {
        D_Loading load = new D_Loading(ct);
        load.show();
        String url = All.rootUrl+"/API.php?ReqType=User_UpdatePaypal";
        Post p = new Post(ct,url);
        // The email is sent exactly as typed, without trimming.
        p.AddField("paypalEmail",et_pay_email.getText().toString());
        p.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String data) {
                try{
                    load.dismiss();
                    JSONObject jo= new JSONObject(data);
                    if(jo.getBoolean("Result") == true) {
                        All.toast(SpaQall.getLA("en_455"),ct);
                        JSONObject userMe = jo.getJSONObject("userMe");
                        // User.me is refreshed from the response's userMe before the blocks are
                        // switched. The email text field itself is left as typed.
                        User.me.setByJO(userMe);
                        rl_islogin.setVisibility(View.VISIBLE);
                        ll_unlogin.setVisibility(View.GONE);
                    } else {
                        All.toast(jo.getString("Msg"),ct);
                    }
                }catch (Exception e){
                    All.Logd("16_716=>"+e.toString());
                }
            }
        };
        p.GO();
    }

    void PW_Check(final String password) {
        D_Loading load = new D_Loading(ct);
        load.show();
        String url = All.rootUrl+"/API.php?ReqType=User_CheckPW";
        Post p = new Post(ct,url);
        p.AddField("password",password);
        p.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String data) {
                try{
                    load.dismiss();
                    JSONObject jo= new JSONObject(data);
                    if(jo.getBoolean("Result") == true) {
                        // The overlay closes only on success. On failure it stays open, showing
                        // the server's Msg.
                        rl_password.setVisibility(View.GONE);

                        // The false branch sends the user back to the email-entry block instead of
                        // redeeming.
                        if(is_check_redeem) {

                            final D_YN YN_d = new D_YN(ct);
                            YN_d.set_view_bottom();
                            YN_d.tv_title.setText("");
                            YN_d.tv_subTitle.setText(SpaQall.getLA("en_676"));

                            YN_d.lsn = new D_YN.LSN() {
                                @Override
                                public void run_ok() {
                                    // The checked password is passed on and sent again with the
                                    // redeem request.
                                    redeem(password);
                                    YN_d.dismiss();
                                }
                            };
                            YN_d.show();
                        } else {

                            rl_islogin.setVisibility(View.GONE);
                            ll_unlogin.setVisibility(View.VISIBLE);
                        }
                    } else {
                        All.toast(jo.getString("Msg"),ct);
                    }
                }catch (Exception e){
                    All.Logd("16_716=>"+e.toString());
                }
            }
        };
        p.GO();
    }

    void redeem(String password) {
        D_Loading load = new D_Loading(ct);
        load.show();
        String url = All.rootUrl+"/API.php?ReqType=Qoins_Redeem";
        Post p = new Post(ct,url);
        // Uses the stored email from User.me, not the current text of et_pay_email.
        p.AddField("paypalEmail",User.me.paypalEmail);
        // Appending "000" turns cost from thousands into the full value, e.g. 12 becomes "12000".
        p.AddField("value",cost+"000");
        p.AddField("PassWord",password);
        p.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String data) {
                try{
                    load.dismiss();
                    JSONObject jo= new JSONObject(data);
                    if(jo.getBoolean("Result") == true) {
                        JSONObject userMe = jo.getJSONObject("userMe");
                        User.me.setByJO(userMe);
                        final D_OK d = new D_OK(ct);
                        d.iv_icon.setImageResource(R.mipmap.charge_description);
                        d.tv_title.setText(SpaQall.getLA("en_196"));
                        d.tv_subTitle.setText(SpaQall.getLA("en_435"));
                        d.show();
                        d.btn_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Sets the shared flag before opening the earned-Qoins screen.
                                // This screen then finishes, so back does not return to it.
                                Static_Data.is_redeem = true;
                                Intent i = new Intent(ct, Act_EarnedQoins.class);
                                startActivity(i);
                                d.dismiss();
                                finish();
                            }
                        });
                    } else {
                        All.toast(jo.getString("Msg"),ct);
                    }
                }catch (Exception e){
                    All.Logd("18416=>"+e.toString());
                }
            }
        };
        p.GO();
    }

}
