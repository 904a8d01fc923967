/*
 * Action sheet for one slot of the current user's photo list, given the slot's photo (null for an
 * empty slot) and its position. An empty slot offers only picking a file; a filled one offers
 * view, delete and set as cover. Picking goes through the system picker and Act_AboutYou to
 * userPhoto_Upload, and UserPhoto_Update then saves the returned file name to the slot. Update,
 * cover and delete each post to the server, replace User.me from the returned userMe, call
 * lsn.UpdateUI and close. On a false Result the server's Msg is toasted and the dialog stays open.
 */
package com.android.spaqall;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.net.URL;

import org.json.JSONObject;

public class D_PhotoAbout extends Dialog
{
	Dialog me=this;
    Context ct;

    RelativeLayout rl_camera,rl_delete,rl_cover,rl_select,rl_view;
    Button btn_photoSelect,btn_camera,
            btn_delete,btn_cover,btn_view,btn_cancel;

    User.Photo photo;
    /**
     * Slot index sent with UserPhoto_Update together with the uploaded file name.
     */
    int position;

    public D_PhotoAbout(Context context,User.Photo ph,int pos)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.d_photoabout);

        ct = context;
        photo=ph;
        position=pos;

        InitUI();
        setUI();
        setActions();
    }

    void InitUI()
    {
        View root = findViewById(android.R.id.content).getRootView();
        int idxs[]={40,41,42,43,44,172};
        SpaQall.LanUI(ct,root,idxs);
    }

    void setUI()
    {
        rl_camera = findViewById(R.id.rl_camera);
        rl_view = findViewById(R.id.rl_view);
        rl_delete = findViewById(R.id.rl_delete);
        rl_cover = findViewById(R.id.rl_cover);
        rl_select = findViewById(R.id.rl_select);

        btn_view = findViewById(R.id.btn_view);
        btn_photoSelect = findViewById(R.id.btn_photoSelect);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cover = findViewById(R.id.btn_cover);
        btn_delete = findViewById(R.id.btn_delete);
        btn_camera = findViewById(R.id.btn_camera);

        // The camera row is always hidden. rl_select shows only for an empty slot, and the other
        // three rows only for a filled one.
        rl_camera.setVisibility(View.GONE);
        rl_select.setVisibility(photo==null?View.VISIBLE:View.GONE);
        rl_view.setVisibility(photo==null?View.GONE:View.VISIBLE);
        rl_delete.setVisibility(photo==null?View.GONE:View.VISIBLE);
        rl_cover.setVisibility(photo==null?View.GONE:View.VISIBLE);
    }

    void setActions()
    {
    	btn_view.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v)
			{
				new D_PhotoView(ct,photo).show();
                me.dismiss();
			}
		});

    	btn_photoSelect.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v)
			{
				// The dialog closes before the picker opens. The picked file comes back later
				// through Act_AboutYou (request code All.RC_PhotoSelect), which calls lsn.photoHandle. ct must be
				// an Act_AboutYou or the casts throw ClassCastException.
				me.dismiss();
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				((Activity) ct).startActivityForResult(intent, All.RC_PhotoSelect);

				((Act_AboutYou)ct).lsn= new Act_AboutYou.LSN()
				{
					@Override
					public void photoHandle(File fi)
					{
                        All.Logd("0545-388=>");
                        userPhoto_Upload(fi);
					}
				};
			}
		});

    	btn_camera.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v)
			{
                All.Logd("05488=>");
				// Below Android M the tap does nothing; from M on, the camera permission is
				// checked at run time.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				{
                    boolean granted = (ContextCompat.checkSelfPermission(ct,
                            Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);

                    if (granted==false)
                    {
                        Toast.makeText(ct, "App required access to CAMERA", Toast.LENGTH_SHORT).show();
                        // Request code 1 goes to Act_AboutYou's permission callback. The camera is
                        // not opened here after the grant, so the user has to tap again.
                        ActivityCompat.requestPermissions((Act_AboutYou) ct, new String[]{Manifest.permission.CAMERA}, 1);
                    }
					else
                    {
                        Intent intent = new Intent();
                        intent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                        // Opened with startActivity, not for a result, so a photo taken there is
                        // not uploaded by this dialog.
                        ct.startActivity(intent);
                    }
				}
			}
		});

    	// photo is non-null here, since btn_cover sits in rl_cover, which shows only for a filled
    	// slot.
    	btn_cover.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v) {UserPhoto_Cover(photo.photoFN);}
		});

    	btn_delete.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v)
			{
				UserPhoto_Delete(photo.photoFN);
			}
		});

    	btn_cancel.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v)
			{
				me.dismiss();
			}
		});
    }

    //User API
    void userPhoto_Upload(File fi)
    {
        final D_Loading d_ld = new D_Loading(ct,60);
        d_ld.show();
        Post post = new Post(ct, All.rootUrl+"/API.php?ReqType=User_UploadPhoto");

        post.AddFile("filename",fi,"myfile[]");
        post.postListener = new Post.PostListener()
        {
        @Override
            public void OnFinish(String response)
            {
                try
                {
                    // The loading dialog closes first, so it never stays up when parsing throws;
                    // an exception is only logged.
                    d_ld.dismiss();
                    JSONObject jo = new JSONObject(response);
                    if (jo.getBoolean("Result"))
                    {
                        // photo is replaced by the uploaded one. E.g. a returned fileName of abc
                        // gives photoUrl_512 = rootUrl + "/upload/userPhoto/abc_512".
                        photo= new User.Photo();
                        photo.photoFN= jo.getString("fileName");
                        photo.photoUrl_512= new URL(All.rootUrl+"/upload/userPhoto/"+photo.photoFN + "_512");

                        //Send FileName & position to the server
                        UserPhoto_Update(photo.photoFN,position);
                    }
                    else
                    {
                        All.toast(jo.getString("Msg"),ct);
                    }
                } catch (Exception e) {All.Logd("17179=>"+e.toString());}
            }
        };
        post.GO();
    }

    void UserPhoto_Cover(final String photoFN)
    {
        final D_Loading d_ld = new D_Loading(ct);
        d_ld.show();

        Post post = new Post(ct, All.rootUrl+"/API.php?ReqType=UserPhoto_SetCover");
        post.AddField("photoFN",photoFN+"");
        post.postListener = new Post.PostListener()
        {
            @Override
            public void OnFinish(String response)
            {
                try
                {
                    d_ld.dismiss();
                    JSONObject jo = new JSONObject(response);
                    if (jo.getBoolean("Result"))
                    {
                        JSONObject userJO= jo.getJSONObject("userMe");
						// The whole profile is replaced from the server's copy rather than
						// changing the cover locally.
						User.me.setByJO(userJO);

                        // Called before dismiss so the owner can redraw from the new User.me; the
                        // default lsn does nothing.
                        lsn.UpdateUI();
                        me.dismiss();
                    }
                    else{All.toast(jo.getString("Msg"),ct);}
                } catch (Exception e)
                {
                    All.Logd("17179=>"+e.toString());
                }
            }
        };
        post.GO();
    }

    void UserPhoto_Update(final String photoFN,int position)
    {
        final D_Loading d_ld = new D_Loading(ct);
        d_ld.show();

        Post post = new Post(ct, All.rootUrl+"/API.php?ReqType=UserPhoto_Update");
        post.AddField("photoFN",photoFN+"");
        post.AddField("position",position+"");
        post.postListener = new Post.PostListener()
        {
            @Override
            public void OnFinish(String response)
            {
                try
                {
                    d_ld.dismiss();
                    JSONObject jo = new JSONObject(response);
                    if (jo.getBoolean("Result"))
                    {
                        JSONObject userJO= jo.getJSONObject("userMe");
                        User.me.setByJO(userJO);

                        lsn.UpdateUI();
                        me.dismiss();
                    }
                    else{All.toast(jo.getString("Msg"),ct);}
                } catch (Exception e)
                {
                    All.Logd("102779=>"+e.toString());
                }
            }
        };
        post.GO();
    }

    void UserPhoto_Delete(final String photoFN)
    {
        final D_Loading d_ld = new D_Loading(ct);
        d_ld.show();

        Post post = new Post(ct, All.rootUrl+"/API.php?ReqType=UserPhoto_Delete");
        post.AddField("photoFN",photoFN+"");
        post.postListener = new Post.PostListener()
        {
            @Override
            public void OnFinish(String response)
            {
                try
                {
                    d_ld.dismiss();
                    JSONObject jo = new JSONObject(response);
                    if (jo.getBoolean("Result"))
                    {
                        JSONObject userJO= jo.getJSONObject("userMe");
                        User.me.setByJO(userJO);

                        lsn.UpdateUI();
                        me.dismiss();
                    }
                    else{All.toast(jo.getString("Msg"),ct);}
                } catch (Exception e)
                {
                    All.Logd("102779=>"+e.toString());
                }
            }
        };
        post.GO();
    }

    /**
     * Callback the caller sets to refresh its own screen after a server change; replace lsn before
     * the user acts.
     */
    interface LSN
    {
        void UpdateUI();
    }
    /**
     * No-op default, so the three server handlers can call lsn.UpdateUI even when no caller set
     * one.
     */
    LSN lsn= new LSN() {
        @Override
        public void UpdateUI(){}
    };
}
