/*
 * Shows the details of a booked video session for SpaQall.TempRoom: who it is with, four numbered
 * instructions, the booking time and the meeting link. The wording depends on User.me.isCons, and
 * the link shown follows the room's linkOutBy. Done only closes the screen.
 */
package com.android.spaqall;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Act_VideoNoti extends AppCompatActivity {
    Context ct = this;
    ChatRoom Room;

    // UI...
    Button btn_done;
    TextView tv_bkTime, tv_link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_videonoti);
        Room = SpaQall.TempRoom;

        InitUI();
        setUI();
        setActions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow = this;
    }

    // UI...
    void InitUI(){
        View v = findViewById(android.R.id.content).getRootView();
        SpaQall.LanUI(ct, v, new int[]{38,86,1079});

        TextView tv_des1 = findViewById(R.id.tv_des1);
        TextView tv_des2 = findViewById(R.id.tv_des2);
        TextView tv_des3 = findViewById(R.id.tv_des3);
        TextView tv_des4 = findViewById(R.id.tv_des4);
        TextView tv_subTitle = findViewById(R.id.tv_subTitle);

        // With isCons the room's talker is named; otherwise the CP's consdata name and username,
        // joined by a dash.
        String name =  User.me.isCons? Room.talker.username : Room.CP.consdata.name+"-"+Room.CP.username;
        // The chosen string's UUUU placeholder is replaced with that name.
        tv_subTitle.setText( SpaQall.getLA(User.me.isCons?"en_1450" : "en_1445").replace("UUUU",name ) );
        tv_des1.setText("1."+SpaQall.getLA(User.me.isCons?"en_1451" : "en_1446"));
        tv_des2.setText("2."+SpaQall.getLA("en_1447"));
        // durationLO is divided by 60 for the XX placeholder: 1800 gives 30.
        tv_des3.setText("3."+SpaQall.getLA("en_1448").replace("XX",  (Room.durationLO/60)+"" ));
        tv_des4.setText("4."+SpaQall.getLA("en_1449"));
    }
    void setUI(){
        // Any failure here, such as a null link or a time string shorter than 11 characters, is
        // only logged. Views after the failing line keep their layout text; btn_done is looked up
        // first, so setActions still works.
        try {
            btn_done = findViewById(R.id.btn_done);
            tv_bkTime = findViewById(R.id.tv_bkTime);
            tv_link = findViewById(R.id.tv_link);

            // Keeps the first 11 characters of the booking time and appends the slot name.
            String day = Room.roomBK.time.substring(0,11 );
            tv_bkTime.setText(day + Room.roomBK.timeName);
            // The Zoom link is used only when linkOutBy is exactly "Zoom"; any other value shows
            // the Meet link.
            String strLink = Room.linkOutBy.equals("Zoom")? Room.CP.consdata.linkZoom :  Room.CP.consdata.linkGM;
            tv_link.setText( strLink );
            tv_link.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //底線
            tv_link.getPaint().setAntiAlias(true);//抗鋸齒
        }catch (Exception e){
            All.Logd("213"+e.toString());
        }
    }
    void setActions(){
        btn_done.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
