/*
 * Dialog that shows an image fetched from a URL, with cancel and OK buttons labeled through
 * SpaQall.LanUI. The constructor keeps the URL, applies the labels, binds the views, then makes
 * cancel dismiss the dialog and starts loading the image into iv with All.PutImage.
 */
package com.android.spaqall;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import java.net.URL;

public class D_Image_YN extends Dialog {
    Dialog me = this;
    Context ct;

    Button btn_cancel;
    Button btn_ok;

    ImageView iv;

    URL url;

    ChatRoom room;

    public D_Image_YN(Context context, URL input_url) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.d_image_yn);

        this.ct = context;

        // url must be stored before setActions runs, because setActions passes it to All.PutImage.
        this.url = input_url;

        InitUI();

        setUI();

        setActions();
    }

    void InitUI() {
        View v = findViewById(android.R.id.content).getRootView();
        int ls[] = new int[]{44 ,179};
        SpaQall.LanUI(ct ,v ,ls);
    }

    void setUI() {
        btn_cancel = (Button)findViewById(R.id.btn_cancel);
        btn_ok = (Button)findViewById(R.id.btn_ok);

        iv = (ImageView)findViewById(R.id.iv);
    }

    void setActions() {
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                me.dismiss();
            }
        });

        All.PutImage(iv ,url ,ct ,"1125");
    }

}
