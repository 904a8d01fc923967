/*
 * Shared app-wide state and helpers: init stores the context, preferences and screen size, and
 * PutImage shows a URL's image in an ImageView. PutImage first looks for a copy cached under the
 * app's files directory. If that copy decodes, it is shown at once, subsampled to the screen
 * width. Otherwise an AsyncTask downloads the image, saves it to that cache file, scales it to the
 * screen width and shows it. widthDevice, set by init, drives both paths, so init must run first,
 * with an Activity as the context.
 */
package com.android.spaqall;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

public class All{
    static Context  ct;
    static SharedPreferences sp;
    static int widthDevice;
    static int HeightDevice;
    static final public int RC_PhotoSelect = 100;


    /**
     * The context must be an Activity because of the cast below. The call resets login mode and
     * dialog state held by other classes, and opens the private "preFile" preferences.
     */
    static void init(Context context){
        ct = context;
        SpaQall.appDialog.clear();
        SpaQall.e_login = E_LoginMode.Normal;
        D_Message.isShowing  =false;
        sp = ct.getSharedPreferences("preFile",Context.MODE_PRIVATE);
        // get device  size...............
        Display disp = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        disp.getSize(outSize);
        // The width is in pixels and is the target width for every image PutImage shows; it is 0
        // until init runs.
        widthDevice = outSize.x;
        HeightDevice = outSize.y;
    }

    /**
     * While isDev is false, Logd writes nothing; onPostExecute's catch calls Log.d directly and so
     * still logs.
     */
    static boolean isDev = false;
    static String tag = "Snail";
    static void Logd(String s){
        if (isDev)
            Log.d(tag,s);
    }


    // The system property spaqall.rootUrl points the app at another server, such as the stand-in.
    static String rootUrl = System.getProperty("spaqall.rootUrl", "https://www.service-host.example/Api");
    static String rootUrl_web = "https://www.service-host.example/Web";
    static String iOSLink = "https://apps.apple.com/app/idYOUR_APP_ID";
    static String androidLink = "https://play.google.com/store/apps/details?id=YOUR_APP_ID";

    static void toast(String msg, Context context){
        Toast. makeText(context, msg,  Toast.LENGTH_LONG).show();
    }


    /**
     * Returns true only when a readable cached file was shown now, or when a cached file exists
     * but fails to decode, which also starts a download. Returns false when no cached file exists;
     * the download then finishes after this method has already returned.
     */
    static boolean PutImage(final ImageView IV_ToPut, final  URL url_Src, final Context context,final String Caller){

        // 網址含這些字串時不用已存的圖，重新下載
        ArrayList al_ExceptionFolder = new ArrayList< String>() ;

        boolean result = true;
        try {
            File  dstFile;
            File urlFile ;

            try {
                boolean b_useCache  = true ;
                String url_Str = url_Src.toString();
                for (int i=0;i<al_ExceptionFolder.size();i++){
                    String s  = (String) al_ExceptionFolder.get(i);
                    if (url_Str.contains(s)) {
                        b_useCache  = false ;
                        break ;
                    }
                }

                File  folder_Image = new File(context.getFilesDir() + "/Images");
                if (!folder_Image.exists())
                    folder_Image.mkdir();

                // The cache key is only the last path segment, so .../a/logo.png and
                // .../b/logo.png share Images/logo.png.
                urlFile  = new File(url_Src.getPath());
                dstFile  = new File(context.getFilesDir() + "/Images/" + urlFile.getName());
                if (dstFile.exists() && b_useCache) {    //已有圖檔，直接載入

                    // If the cached file does not decode, this branch is left with result still
                    // true and the download below replaces the file.
                    if (BitmapFactory.decodeFile(dstFile.getAbsolutePath())!=null) {
                        BitmapFactory.Options options2 = new BitmapFactory.Options();
                        options2.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(dstFile.getAbsolutePath(), options2);
                        int img_Width = options2.outWidth;
                        int img_height = options2.outHeight;

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        int factor = 1;
                        // The factor doubles until the subsampled width fits. For example, width
                        // 3000 on a 1080 screen gives 3000, then 1500, then 750, so the factor is
                        // 4. The factor reaches at most 1024.
                        for (int i = 0; i < 10; i++, factor *= 2)
                            if (img_Width / factor <= widthDevice)
                                break;
                        options.inSampleSize = factor;
                        IV_ToPut.setImageBitmap(BitmapFactory.decodeFile(dstFile.getAbsolutePath(), options));
                        return true;
                    }
                    // 圖檔無法讀取，重新下載
                } else {
                    // The tag, if set, must hold a Bitmap; any other object throws on the cast and
                    // is only logged.
                    result = false;
                    try {        //用tag放存在底範圖
                        if (IV_ToPut.getTag() != null) {
                            IV_ToPut.setImageBitmap((Bitmap) IV_ToPut.getTag());
                            Logd("1705-3");
                            Logd("圖還不存在，從IV放的tag放圖=>" + dstFile.toString());
                        }
                    } catch (Exception ex) {
                        Logd("160415-0928=>" + ex.toString());
                    }
                }
            }catch (Exception e) {
                Logd("1325 err from PutImage=>" + e.toString() + "  Caller=>" + Caller);
                return result;
            }


            class Async_PutImage extends AsyncTask<String, Void, String> {

                Bitmap bitmap;
                @Override
                protected void  onPreExecute()    {
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... strings) {
                    try
                    {
                        InputStream in;
                        if( android.os.Build.VERSION.SDK_INT== android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
                            String string_HTTP = url_Src.toString();
                            string_HTTP =string_HTTP.replace("https://","http://");
                            URL url = new URL(string_HTTP);
                            in = url.openConnection().getInputStream();
                        }else {
                            in = url_Src.openConnection().getInputStream();
                        }
                        try {
                            // decodeStream yields null for unreadable data, leaving bitmap null so
                            // onPostExecute does nothing.
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                    }
                    catch (Exception e) {
                        Logd("160701-1335=>"+e.toString());
                    }
                    // The return value is unused; the result reaches onPostExecute through the
                    // bitmap field.
                    return "";
                }

                @Override
                protected void  onPostExecute(String s)    {
                    super.onPostExecute(s);
                    try
                    {
                        if (bitmap == null)
                            return;
                        // Writing the cache file lets the next call for the same file name take
                        // the cached path.
                        OutputStream out = new FileOutputStream(dstFile);
                        String names = urlFile.getName();
                        // The format depends on the name containing ".png" anywhere, so
                        // "a.png.jpg" is saved as PNG and everything else as JPEG at quality 100.
                        if (!(names.contains(".png") || names.contains(".PNG"))) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        }else{
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        }

                        out.flush();
                        out.close();
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        // Only wider images shrink. For example, width 2160 on a 1080 screen gives
                        // sc 0.5, so both sides are halved; narrower images are shown unscaled.
                        float sc =(float)widthDevice/(float) width  ;
                        Bitmap b = bitmap ;
                        if (sc<1) {
                            Matrix matrix = new Matrix();
                            matrix.postScale(sc, sc);
                            b = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                        }

                        IV_ToPut.setImageBitmap(b);
                    }
                    catch (Exception e){
                        Log.d(tag,"160624-1315=>"+e.toString()+" from:"+Caller);
                        return ;
                    }

                }
            } //ed of Aync PutImage
            // The task runs after PutImage has already returned its result.
            new Async_PutImage().execute();

        }
        catch ( Exception e){
            Logd("1325 err from PutImage=>"+e.toString()+"  Caller=>"+Caller);
            return result;
        }
        return result;
    }

     static void DLImg(URL url, Context context){
    }

}
