/*
 * Full-screen view of one user photo, loading its photoUrl_512 into iv_photo through All.PutImage
 * right after the view is found.
 */
package com.android.spaqall;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ImageView;

public class D_PhotoView extends Dialog
{
    public D_PhotoView(Context context,User.Photo photo)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.d_photoview);

        ct=context;
        this.photo=photo;

        setUI();
        updateUI();
    }

    /**
     * Field initializers run after the super call and before the rest of the constructor body, so
     * me is already set.
     */
    Dialog me= this;
    Context ct;
    User.Photo photo;
    ImageView iv_photo;

    void setUI()
    {
        iv_photo= findViewById(R.id.iv_photo);

    }

    void updateUI()
    {All.PutImage(iv_photo,photo.photoUrl_512,ct,"1105");}
}
