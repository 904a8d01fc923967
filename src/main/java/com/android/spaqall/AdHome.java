/*
 * Builds one home banner view chosen by index, whose button opens a fixed web page in a browser.
 * Its touch listener also stops and restarts the static FG_Home.autoScrollTimer, so a press halts
 * that timer while the finger is down.
 */
package com.android.spaqall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class AdHome {
    /**
     * The banner view, inflated without a parent, for the caller to attach.
     */
    View v;
    String url;
    Intent intent;
    public AdHome(Context context,int index){
        LayoutInflater inflater = LayoutInflater.from(context);
        v = inflater.inflate(R.layout.v_adhome, null);
        ImageView iv_ad=v.findViewById(R.id.iv_ad);
        Button btn_view=v.findViewById(R.id.btn_view);

        //换背景图片
        switch(index){
            case 1:
                iv_ad.setImageResource(R.mipmap.banner_01);
                break;
            case 2:
                iv_ad.setImageResource(R.mipmap.banner_02);
                break;
            case 3:
                iv_ad.setImageResource(R.mipmap.banner_03);
                break;
            case 4:
                iv_ad.setImageResource(R.mipmap.banner_04);
                break;
            case 5:
                iv_ad.setImageResource(R.mipmap.banner_05);
                break;
        }
        //===
        btn_view.setLongClickable(true);
        btn_view.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v,MotionEvent m){
                // Returning true for every action consumes the whole gesture, so the button's
                // normal click and long-click handling never runs and the page opens on ACTION_UP
                // instead.
                switch (m.getActionMasked()){
                    case MotionEvent.ACTION_DOWN:
                        FG_Home.autoScrollTimer.cancel();
                        break;
                    // A cancelled gesture clears autoFirst and restarts the timer.
                    case MotionEvent.ACTION_CANCEL:
                        FG_Home.autoFirst=false;
                        FG_Home.autoScrollTimer.cancel();
                        FG_Home.autoScrollTimer.start();
                        break;
                    case MotionEvent.ACTION_UP:
                        try{
                            Uri uri = Uri.parse("http://www.company.example/");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            // Tying the intent to one package makes startActivity throw if that
                            // app is absent; the catch only logs it.
                            intent.setPackage("com.android.chrome");
                            context.startActivity(intent);
                        }catch (Exception e){
                            All.Logd("1062=>"+e.toString());
                        }
                        break;
                }
                return true;//回傳吃掉事件
            }
        });
    }
}
