/*
 * Lets the host activity pick a gallery image or take a camera photo, crop it to a 480x480 square,
 * save it as a PNG and upload it through the Qiniu SDK, with the outcome sent to the Unity object
 * "Firefly". takeAlbumPic or takeCameraPic store the uid and token and start an activity. The host
 * must forward every result to onActivityResult, which sends either source to cropPhoto. When the
 * crop result comes back, SaveBitmap writes the image and uploadPic sends it. init must run before
 * any upload because it builds uploadManager, and all flow state lives in static fields, so
 * starting a second flow overwrites the first one's state.
 */
package com.torvador.offical.feture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.DatePicker;

import androidx.core.content.FileProvider;

import com.torvador.offical.Global;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.qiniu.android.utils.UrlSafeBase64;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class QiniuUpload {
    private static String TAG = "QiniuUpload";
    /**
     * Request codes passed to startActivityForResult; onActivityResult matches on them to tell
     * camera, gallery and crop results apart.
     */
    public static final int RESULT_CAMERA_IMAGE = 101;
    public static final int RESULT_LOAD_IMAGE = 102;
    public static final int RESULT_CROP_IMAGE = 103;

    /**
     * Empty until cropPhoto sets it to the app's external files folder; SaveBitmap builds its
     * output path from it.
     */
    private static String cropImgDic = "";
    /**
     * Set by takeCameraPic and read back in onActivityResult when the camera returns, because the
     * photo is written to this path rather than returned in the result Intent.
     */
    private static File cameraSavePath;
    private static Uri cameraImageUri;
    /**
     * Set by cropPhoto; the crop result is read from this Uri.
     */
    private static Uri cropImageUri;
    private static String cameraImageName ;

    /**
     * Created lazily by showDatePicker and reset to null after a date is set.
     */
    private static DatePickerDialog datePickerDialogd;

    /**
     * Built by init; uploadPic uses it and fails if init has not run.
     */
    private static UploadManager uploadManager;
    /**
     * Both are replaced on every takeAlbumPic or takeCameraPic call; userId also goes into the
     * saved file name and the x:uid upload parameter.
     */
    private static String accessToken = "";
    private static String userId = "3659780";
    /**
     * Read by the cancellation signal of each upload; volatile so a write from another thread is
     * seen by that check.
     */
    private static volatile boolean isCancelled;

    /**
     * Builds the UploadManager with a file recorder for resumable uploads. The record folder
     * starts as the app's external files path but is replaced by the parent folder of a new temp
     * file. If createTempFile or FileRecorder throws, fileRecorder stays null while keyGen keeps
     * whichever folder was last set.
     */
    public static void init()
    {
        String cacheDir = Environment.getExternalStorageDirectory() + "/Android/data/" + Global.ACTIVITY.getPackageName() + "/files";

        FileRecorder fileRecorder = null;
        try {
            // The temp file is created only to learn the default temp directory and is not deleted
            // here.
            File f = File.createTempFile("qiniu_xxxx", ".tmp");
            Log.d(TAG, f.getAbsolutePath());
            cacheDir = f.getParent();
            fileRecorder = new FileRecorder(cacheDir);
        }catch (Exception e) {
            e.printStackTrace();
        }

        // Final copy, because the anonymous KeyGenerator below captures it.
        final String keyDirPath = cacheDir;
        // Names each upload's record from the key plus the reversed absolute path, so the same key
        // from a different file gets a different record; for example, key a.png with path /x/a.png
        // gives a.png_._gnp.a/x/.
        KeyGenerator keyGen = new KeyGenerator() {
            @Override
            public String gen(String key, File file) {
                // path + name为断点续上传已上传的数据记录文件
                String recordKey = key + "_._" + new StringBuffer(file.getAbsolutePath()).reverse();
                Log.d(TAG, recordKey);
                // The record name is URL-safe Base64 of recordKey, so slashes in the path do not
                // become subfolders.
                File recordFile = new File(keyDirPath, UrlSafeBase64.encodeToString(recordKey));
                // This only logs an existing record line by line. A missing record file just
                // prints a trace, and recordKey is returned either way.
                try {
                    BufferedReader reader = new BufferedReader(new FileReader(recordFile));
                    try {
                        String line;
                        int ln = 1;
                        while ((line = reader.readLine()) != null) {
                            Log.d(TAG, "line " + ln + ": " + line);
                            ln++;
                        }
                    } catch (IOException readError) {
                        readError.printStackTrace();
                    } finally {
                        try {
                            reader.close();
                        } catch (Exception closeError) {
                            closeError.printStackTrace();
                        }

                    }
                } catch (FileNotFoundException notFound) {
                    notFound.printStackTrace();
                }

                return recordKey;
            }
        };
        // Pairs the recorder with keyGen so the SDK can locate the record of a partly uploaded
        // file.
        Configuration config = new Configuration.Builder().recorder(fileRecorder, keyGen).build();
        uploadManager = new UploadManager(config);
    }

    /**
     * After storing the credentials, opens the gallery; the picked image comes back to
     * onActivityResult under RESULT_LOAD_IMAGE.
     */
    public static void takeAlbumPic(String uid,String token){
        //打开相册
        accessToken = token;
        userId = uid;
        Intent i = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        i.setType("image/*");
        Global.ACTIVITY.startActivityForResult(i, RESULT_LOAD_IMAGE);
    }

    public static void takeCameraPic(String uid,String token){
        accessToken = token;
        userId = uid;
        // A millisecond timestamp keeps each shot's name distinct, for example 1234567890123.jpg
        // under DCIM/Camera.
        cameraImageName = System.currentTimeMillis() + "";
        //照相，保存图片到SD卡
        cameraSavePath = new File(Environment.getExternalStorageDirectory() +"/"+Environment.DIRECTORY_DCIM+"/Camera/" +cameraImageName+ ".jpg");

        Intent cameraintent =  new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            cameraImageUri = FileProvider.getUriForFile(Global.ACTIVITY, Global.ACTIVITY.getPackageName() + ".fileprovider", cameraSavePath);//通过FileProvider创建一个content类型的Uri

            cameraintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            cameraintent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        } else {

            cameraImageUri = Uri.fromFile(cameraSavePath);//等同于'file://'+图片路径

        }

        // EXTRA_OUTPUT makes the camera write the full image to cameraSavePath, which is why
        // onActivityResult uses cameraImageUri and not the returned data.
        cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        Global.ACTIVITY.startActivityForResult(cameraintent, RESULT_CAMERA_IMAGE);
    }

    /**
     * Asks the system crop activity to cut inputUri to a 1:1 square scaled to 480x480 JPEG and
     * write it to croppic.jpg in the app's external files folder. The result comes back under
     * RESULT_CROP_IMAGE. The fixed name means each crop replaces the previous one.
     */
    private static void cropPhoto(Uri inputUri) {
        //建立目录
        cropImgDic = Environment.getExternalStorageDirectory() + "/Android/data/" + Global.ACTIVITY.getPackageName() + "/files";
        File file = new File(cropImgDic,"croppic.jpg") ;
        // The folder may not exist yet; without it createNewFile fails and the crop app can't write.
        file.getParentFile().mkdirs();
        // Deleting and recreating the file means the crop target starts empty instead of holding
        // an earlier crop.
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //请求Intent到系统截图
        cropImageUri = Uri.fromFile(file);
        Intent lIntent = new Intent("com.android.camera.action.CROP");
        lIntent.setDataAndType(inputUri,"image/*");
        lIntent.putExtra("crop","true");
        lIntent.putExtra("aspectX",1);//裁剪比例
        lIntent.putExtra("aspectY",1);
        lIntent.putExtra("outputX", 480);//输出的图像的大小
        lIntent.putExtra("outputY",480);

        lIntent.putExtra("scale", "true");
        lIntent.putExtra("output", cropImageUri);
        // With return-data off, the crop is written to the output Uri and not returned inside the
        // result Intent.
        lIntent.putExtra("return-data", "false");
        lIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        lIntent.putExtra("noFaceDetection", true); // no face detection
        lIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        lIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Global.ACTIVITY.startActivityForResult(lIntent,RESULT_CROP_IMAGE);
    }

    /**
     * Uploads the file at picPath with accessToken as the upload token, using everything after the
     * last '/' as the key, so /dir/a_kyc.png gets the key a_kyc.png. It adds the custom variable
     * x:uid set to userId. On completion it sends UploadSuccess or UploadError to Unity with the
     * key.
     */
    public static void uploadPic(String picPath){
        HashMap<String, String> params = new HashMap<>();
        params.put("x:uid", userId);
        Log.d(TAG,"uploadPic running......");
        // Reset so a cancel set for an earlier upload does not stop this one.
        isCancelled = false;
        String key = picPath.substring(picPath.lastIndexOf("/") + 1);
        uploadManager.put(picPath, key, accessToken,new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                Log.i(TAG, key + ",\r\n " + info + ",\r\n " + res);
                if(info.isOK()){
                    UnityPlayer.UnitySendMessage("Firefly", "UploadSuccess", key);
                }
                else {
                    Log.w(TAG,"error:"+info.toString());
                    UnityPlayer.UnitySendMessage("Firefly", "UploadError", key);
                }
            }
        }, new UploadOptions(params, null, false,
                new UpProgressHandler() {
                    public void progress(String key, double percent) {
                        Log.i(TAG, key + ": " + percent);
                        // percent is a 0..1 fraction and the cast truncates: 0.456 becomes 45,
                        // sent as "45%".
                        int progress = (int)(percent*100.0);
                        UnityPlayer.UnitySendMessage("Firefly", "UploadProgress", progress+"%");
                    }
                }, new UpCancellationSignal() {
            public boolean isCancelled() {
                return isCancelled;
            }
        }));
    }

    /**
     * The host passes every activity result here; true means this class handled it. A camera
     * result starts the crop and registers the photo with the gallery, returning false if that
     * registration throws even though the crop has already started. A gallery result needs
     * non-null data. A crop result returns true even when decoding or saving fails. Results that
     * don't match or aren't RESULT_OK return false.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data){
        //相机
        if(QiniuUpload.RESULT_CAMERA_IMAGE == requestCode&& Activity.RESULT_OK == resultCode ) {
            // The crop is started before the gallery insert, so it runs even if the insert throws.
            cropPhoto(cameraImageUri);

            //保存到相册数据库（也可不）
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, cameraSavePath.getAbsolutePath());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                Global.ACTIVITY.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                //发送广播通知系统图库刷新数据
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    MediaScannerConnection.scanFile(Global.ACTIVITY, new String[]{cameraSavePath.getAbsolutePath()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    mediaScanIntent.setData(uri);
                                    Global.ACTIVITY.sendBroadcast(mediaScanIntent);
                                }
                            });
                } else {
                    Global.ACTIVITY.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, cameraImageUri));
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG,"onActivityResult exception " + e.toString());
                return  false;
            }
        }
        //相册
        else if(QiniuUpload.RESULT_LOAD_IMAGE == requestCode && Activity.RESULT_OK == resultCode && null != data)
        {
            cropPhoto(data.getData());
            return true;
        }
        else if(QiniuUpload.RESULT_CROP_IMAGE == requestCode && Activity.RESULT_OK == resultCode ){
            try {
                // Reads from cropImageUri set by cropPhoto; the returned Intent carries no image
                // because return-data is off.
                InputStream cropStream = Global.ACTIVITY.getContentResolver().openInputStream(cropImageUri);
                Bitmap cropBitmap = BitmapFactory.decodeStream(cropStream);
                cropStream.close();
                // decodeStream returns null when the file holds no decodable image, for example
                // when it is still the empty file made by createNewFile.
                if(null != cropBitmap) {
                    //保存裁切Bitmap
                    String cropAbPath = SaveBitmap(cropBitmap);
                    //上传
                    uploadPic(cropAbPath);
                    Log.d(TAG,"Crop Ok " + cropAbPath);
                }
                else
                    Log.d(TAG,"Crop Fail ...");
            }
            catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG,"onActivityResult exception " + e.toString());
            }
            return true;
        }
        return false;
    }

    //保存经过截取的Bitmap
    public static String SaveBitmap(Bitmap bmp)
    {
        // Writes bmp as a PNG in cropImgDic, named from this timestamp pattern, then userId, then
        // _kyc.png; for example, a userId of 42 gives a name ending _42_kyc.png. It returns the
        // path even when writing throws.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_");
        String currentTag = simpleDateFormat.format(new Date());
        String fileName = currentTag + userId + "_kyc.png";
        String filePath = cropImgDic + "/" +fileName;
        Log.d(TAG,"SaveBitmap fullPath = "+filePath);

            try {
                File sdFile = new File(cropImgDic);
                if (!sdFile.exists())
                    sdFile.mkdirs();

                File imgFile = new File(filePath);
                FileOutputStream fos = new FileOutputStream(imgFile.getPath());
                // PNG is lossless, so the quality value 100 has no effect.
                boolean saved = bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                Log.d(TAG,"SaveBitmap rlt "+saved);
                fos.flush();
                fos.close();
            } catch (final IOException e) {
                e.printStackTrace();
                Log.d(TAG,"SaveBitmap exception "+e.toString());
            }

        return filePath;
    }

    //获取路径
    public static String getRealPathFromUri(Context context, Uri imageUri){
        // Maps an image Uri to a filesystem path from the media DATA column, returning null when
        // it cannot be resolved; KitKat added document Uris, which need the separate branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return getRealPathFromUriAboveApi19(context, imageUri);
        } else {
            return getRealPathFromUriBelowAPI19(context, imageUri);
        }
    }

    /**
     * A media document id such as image:123 is split at ':' and its second part is used as the row
     * id in the images table. A downloads document id is parsed as a long and appended to the
     * public downloads Uri. Other content Uris are queried directly, file Uris give their path,
     * and any other document provider yields null.
     */
    @SuppressLint("NewApi")
    private static String getRealPathFromUriAboveApi19(Context context, Uri uri) {
        String filePath = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String wholeID = DocumentsContract.getDocumentId(uri);

            if (isMediaDocument(uri)) {
                String id = wholeID.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=?";
                String[] selectionArgs = { id };
                filePath = getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
            } else if (isDownloadsDocument(uri)) {
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(DocumentsContract.getDocumentId(uri)));
                filePath = getDataColumn(context, contentUri, null, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            filePath = getDataColumn(context, uri, null, null);
        } else if ("file".equals(uri.getScheme())) {
            filePath = uri.getPath();
        }

        return filePath;
    }

    /**
     * Before KitKat, gallery Uris are plain content Uris, so the DATA column is queried directly.
     */
    private static String getRealPathFromUriBelowAPI19(Context context, Uri uri) {
        return getDataColumn(context, uri, null, null);
    }

    /**
     * Queries only the DATA column and reads the first row. Any exception is swallowed and null
     * returned, and the finally block closes the cursor on every path, including the early return.
     */
    private static String getDataColumn(Context context, Uri uri,  String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = MediaStore.Images.Media.DATA;
        String[] projection = { column };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        } return null;
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }



    /**
     * Builds the dialog once with an initial date of year 2000, month index 0 and day 1, where
     * month 0 is January, and reuses it until a date is set. The date goes to Unity as
     * day-month-year, with day and month padded to two digits and the month shifted from 0-based;
     * for example, dayOfMonth 5 and monthOfYear 2 give 05-03- followed by the year.
     */
    public static void showDatePicker(){
        if(null == datePickerDialogd){
            datePickerDialogd=new DatePickerDialog(Global.ACTIVITY,AlertDialog.THEME_HOLO_LIGHT,new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    String date = String.format("%02d-%02d-%d", dayOfMonth, monthOfYear + 1, year);
                    UnityPlayer.UnitySendMessage("Firefly", "DatePickerSetValue", date);
                    Log.i(TAG, date);
                    // Dropping the reference makes the next call build a fresh dialog; closing
                    // without setting a date keeps the existing one.
                    datePickerDialogd.hide();
                    datePickerDialogd = null;
                }
            },2000,0,1);
        }

        datePickerDialogd.show();

    }

    /**
     * Releases nothing; the upload and dialog state stay in the static fields.
     */
    public static void onDestroy(){

    }


}
