/*
 * Lets the user create a video entry, or edit an existing one, from a title, a link and an
 * optional cover image. onCreate reads SpaQall.TempVideo: when it is set, the form is pre-filled
 * and Done sends Video_Update with the video id; otherwise Done sends Video_Create. Tapping the
 * cover opens an image picker and stores a callback in lsn. onActivityResult copies the picked
 * image into a temp file and passes it to that callback, which uploads it through
 * Video_UploadCover. The server's returned name is kept in fileName and later sent as coverFN when
 * the entry is saved.
 */
package com.android.spaqall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.json.JSONObject;

public class Act_Video_AE extends AppCompatActivity {
    /**
     * The activity itself, used as the Context and cast back to Activity or Act_Video_AE inside
     * the anonymous listeners.
     */
    Context ct=this;
    Button btn_back,btn_done;
    TextView tv_title,tv_title_count;
    EditText et_title,et_link;
    ImageView iv_cover;

    User user;
    Video edit_video;

    /**
     * Server-side cover name sent as coverFN; it stays empty until Edit_UI or a successful cover
     * upload sets it.
     */
    String fileName="";

    /**
     * Stays null until the cover is first tapped; onActivityResult calls it with the copied image
     * file.
     */
    LSN lsn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_video_ae);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // A null value means create mode; the Done handler and the Edit_UI call both branch on it.
        edit_video = SpaQall.TempVideo;

        InitUI();
        setUI();
        setActions();

        // Edit_UI runs after setUI so the views are already bound, and it replaces the heading
        // that setUI set.
        if(edit_video!=null)
            Edit_UI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Publishes this activity as the current one in shared static state each time it comes to
        // the front.
        SpaQall.ctnow = this;
    }
    //----------------------------------------------
    void InitUI(){
        View root_view = this.findViewById(android.R.id.content).getRootView();
        // These ids go to SpaQall.LanUI together with the root view.
        int[] array_text_id = new int[]{38,548,553,554};
        SpaQall.LanUI(ct,root_view,array_text_id);
    }
    //----------------------------------------------
    void setUI(){
        btn_back= findViewById(R.id.btn_back);
        tv_title_count=findViewById(R.id.tv_title_count);
        et_title=findViewById(R.id.et_title);
        et_link=findViewById(R.id.et_link);
        iv_cover=findViewById(R.id.iv_cover);
        btn_done= findViewById(R.id.btn_done);
        tv_title =findViewById(R.id.tv_title);
        // Default heading for create mode.
        tv_title.setText(SpaQall.getLA("en_552"));
    }
    //----------------------------------------------
    void Edit_UI(){
        tv_title.setText(SpaQall.getLA("en_739"));
        et_title.setText(edit_video.title);
        et_link.setText(edit_video.link);
        // A null coverFN becomes an empty string, so a non-null value is always sent later.
        fileName=edit_video.coverFN==null?"":edit_video.coverFN;
        All.PutImage(iv_cover,edit_video.coverUrl_512,ct,"120");
    }
    //----------------------------------------------
    void setActions(){
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        et_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-reads the whole field on every change, so typing "Hello" shows "5 / 50"; the
                // 50 is only displayed and is not enforced here.
                int s_len=et_title.getText().toString().length();
                tv_title_count.setText(s_len + " / 50");
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });

        iv_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // Records which view asked for the image alongside the picker request.
                    intent.putExtra("viewId", iv_cover.getId());
                    All.Logd("0545-3=>" + iv_cover.getId());
                    ((Activity) ct).startActivityForResult(intent, All.RC_PhotoSelect);

                    ((Act_Video_AE) ct).lsn = new LSN() {
                        @Override
                        public void photoHandle(File imgFile) {
                            Video_Photo_Upload(imgFile);
                        }
                    };
                } catch (Exception err) {
                    All.Logd("0545-3=>" + err.toString());
                }

            }
        });

        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode is decided by whether an existing video was handed over in onCreate.
                if(edit_video==null)
                    Create_Video();
                else
                    Update_Video();
            }
        });

    }
    //----------------------------------------------
    void Create_Video(){
        // Empty or whitespace-only fields return silently, while a malformed link also shows a
        // toast from isValidUrl.
        if(et_title.getText().toString().trim().isEmpty())
            return;
        if(et_link.getText().toString().trim().isEmpty())
            return;
        if(!isValidUrl(et_link.getText().toString()) )
            return;

        // Dismissed at the start of OnFinish, before parsing, so the dialog closes even when the
        // response is not valid JSON.
        final D_Loading load= new D_Loading(ct);
        load.show();
        Post pa= new Post(ct,All.rootUrl+"/API.php?ReqType=Video_Create");
        pa.AddField("title",""+et_title.getText().toString());
        pa.AddField("link",et_link.getText().toString());
        pa.AddField("coverFN",fileName);
        pa.postListener=new Post.PostListener() {
            @Override
            public void OnFinish(String s) {
                try{
                    load.dismiss();
                    JSONObject json= new JSONObject(s);
                    // On success the cover name is cleared and the screen closes; otherwise the
                    // server's Msg is shown and the form stays open.
                    if(json.getBoolean("Result")) {
                        fileName="";
                        finish();
                    }else
                        All.toast(json.getString("Msg"),ct);
                }catch(Exception err){
                    All.Logd("106242=>"+err.toString());
                }
            }
        };
        pa.GO();
    }
    //----------------------------------------------
    void Update_Video(){
        if(et_title.getText().toString().trim().isEmpty())
            return;
        if(et_link.getText().toString().trim().isEmpty())
            return;
        if(!isValidUrl(et_link.getText().toString()) )
            return;

        final D_Loading load= new D_Loading(ct);
        load.show();
        Post pa= new Post(ct,All.rootUrl+"/API.php?ReqType=Video_Update");
        pa.AddField("title",et_title.getText().toString());
        pa.AddField("link",et_link.getText().toString());
        pa.AddField("coverFN",""+fileName);
        // If no new cover was picked, fileName still holds the coverFN loaded in Edit_UI, so the
        // existing cover is re-sent.
        pa.AddField("videoId",""+edit_video.id);
        pa.postListener=new Post.PostListener() {
            @Override
            public void OnFinish(String s) {
                try{
                    load.dismiss();
                    JSONObject json= new JSONObject(s);
                    if(json.getBoolean("Result")) {
                        finish();
                    }else
                        All.toast(json.getString("Msg"),ct);
                }catch(Exception err){
                    All.Logd("106232=>"+err.toString());
                }

            }
        };
        pa.GO();
    }
    //----------------------------------------------
    boolean isValidUrl(String url) {
        boolean result=Patterns.WEB_URL.matcher(url.toLowerCase()).matches();
        if(!result) All.toast(SpaQall.getLA("en_731"),ct);
        return result;
    }
    //------------------------------------------------
    void Video_Photo_Upload(File vid_img){
        final D_Loading d= new D_Loading(ct);
        d.show();
        Post pa= new Post(ct,All.rootUrl+"/API.php?ReqType=Video_UploadCover");
        // Uploads the picked image as the file part of the request.
        pa.AddFile("filename",vid_img,"myfile[]");
        pa.postListener=new Post.PostListener() {
            @Override
            public void OnFinish(String s) {
                try{
                    d.dismiss();
                    final JSONObject json= new JSONObject(s);
                    if(json.getBoolean("Result")) {
                        try {
                            // One value serves two purposes: it becomes coverFN for the later
                            // save, and it builds the preview URL, so "abc" gives rootUrl +
                            // "/upload/videoCover/abc_512".
                            fileName=json.getString("fileName");
                            URL url=new URL(All.rootUrl+"/upload/videoCover/"+fileName+"_512");
                            All.PutImage(iv_cover,url,ct,"120");
                        }catch (Exception err){
                            All.Logd("0425=>"+err.toString());
                            All.toast("error 1255_6",ct);
                        }
                    }
                    else
                        All.toast(json.getString("Msg"),ct);
                }catch(Exception err){
                    All.Logd("102779=>"+err.toString());
                }
            }
        };
        pa.GO();
    }
    //----------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks return early, so lsn is not called.
        if(resultCode==Activity.RESULT_CANCELED)
            return;

        // All.RC_PhotoSelect is the request code used by the cover picker in setActions.
        if(requestCode==All.RC_PhotoSelect) {
            All.Logd("1652=>" + data.getData());
            try {
                InputStream io = ct.getContentResolver().openInputStream(data.getData());

                // Creates a single SpaQall folder inside the app's internal files directory if it
                // is missing.
                File file1 = new File(ct.getFilesDir() + File.separator + "SpaQall");
                if (!file1.exists()) {
                    file1.mkdir();
                }
                // copy the picked image into a temp file before handing it to the listener
                File file_vid = new File(ct.getFilesDir() + File.separator + "SpaQall" + File.separator + "temp");
                All.Logd("1652-3=>" + file_vid.exists());
                if (file_vid.exists()) {
                    // The same temp path is reused for every pick, so the previous copy is removed
                    // first.
                    file_vid.delete();
                }
                try {
                    OutputStream o = new FileOutputStream(file_vid);
                    byte[] buf = new byte[1024];
                    int len;
                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    while ((len = io.read(buf)) > 0) {
                        o.write(buf, 0, len);
                    }
                    o.close();
                    io.close();
                } catch (Exception e) {
                    // A copy failure is only printed; execution still reaches the callback with
                    // whatever file exists.
                    e.printStackTrace();
                }

                if (file_vid.exists()) {
                    All.Logd("1652-6=>" + file_vid.length());
                }

                // Hands the copied file to the callback set by the cover tap, which starts the
                // upload.
                lsn.photoHandle(file_vid);
            } catch (Exception err) {
                All.Logd("0545-5=>" + err.toString());
            }
        }
    }
    //----------------------------------------------
    interface LSN{
        /**
         * Single callback that receives the local copy of the picked image.
         */
        abstract void photoHandle(File photo);
    }
}
