/*
 * Lets a Unity scene pick a gallery image or take a camera photo for a front or back card side,
 * remember its file path and upload name, and later upload what it holds to OssService. All state
 * is static and shared by both flows: the side flag mIsBack, photoName, the pending camera file
 * and Uri, and one path/name pair per side. ChooseImgAndUpload or takePhoto starts an activity,
 * and the host must forward its result to onActivityResult. That records the pair and tells the
 * Unity object "Firefly" which side succeeded. UploadPhoto then sends each side that has a name
 * and a path.
 */
package com.torvador.offical.feture;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.loader.content.CursorLoader;

import com.torvador.offical.Global;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoUtils {

    public static final String IMAGE_TYPE = "image/*";
    /**
     * onActivityResult tells the flows apart only by these codes, so they must stay distinct from
     * each other and from CROP_PHOTO.
     */
    public static final int CHOOSE_AND_UPLOAD_IMAGE_CODE = 97659690;
    public static final int CHOOSE_PHOTO_PERMISSION_CODE_UPLOAD = 425684802;
    public static final int TAKE_PHOTO_PERMISSION_CODE = 425684800;

    /**
     * The gallery branch ignores resultCode; if data is null, as on a cancelled pick, nothing is
     * recorded and Unity gets no message. The camera branch acts only on RESULT_OK.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == CHOOSE_AND_UPLOAD_IMAGE_CODE) {
            if (data != null) {
                Uri originalUri = data.getData();
                if (originalUri == null) {
                    Log.e("UnityPlayerActivity", "oss up originalUri == null");
                    UnityPlayer.UnitySendMessage("Firefly", "PhotoSelectError", "Uri is null");
                    return;
                }
                // Only the resolved file path is stored, not the Uri, so a picked document with no
                // media-store path is reported to Unity as an error.
                String path = getRealPathFromUri(Global.ACTIVITY, originalUri);
                if (path == null) {
                    Log.e("UnityPlayerActivity", "oss up path == null");
                    UnityPlayer.UnitySendMessage("Firefly", "PhotoSelectError", "path is null");
                    return;
                }
                int index = path.lastIndexOf(".");
                // The suffix keeps the dot, so "/a/b.jpg" gives ".jpg", which is appended to
                // photoName; a path with no dot takes the default suffix.
                String imgSuffix = index < 0 ? IMG_SUFFIX : path.substring(index);

                // With photoName "card" and path "/x/y.jpeg" the stored name is "Front_card.jpeg".
                // An empty photoName leaves picName empty, so the name is just the prefix.
                String picName = "";
                if (!photoName.isEmpty())
                    picName = photoName + imgSuffix;

                // Only the chosen side's slot is overwritten, so front and back can be picked in
                // separate calls before one UploadPhoto. Unity receives the bare prefix, not the
                // file name.
                String ftName;
                if (mIsBack) {
                    ftName = mBackPrefix;
                    mUploadBackPtotoPath = path;
                    mUploadBackPtotoName = mBackPrefix + picName;
                } else {
                    ftName = mFrontPrefix;
                    mUploadFrontPtotoPath = path;
                    mUploadFrontPtotoName = mFrontPrefix + picName;
                }
                UnityPlayer.UnitySendMessage("Firefly", "PhotoSelectSuccess", ftName);
                Log.e("选择照片后缀", imgSuffix + ",path:" + path + ",picName:" + picName);
            }
        }

        // CROP_PHOTO is the request code takePhoto uses for the camera.
        if (requestCode == CROP_PHOTO) {
            if (Activity.RESULT_OK == resultCode) {
                afterTakePhoto();
            }
        }

    }

    /**
     * 上传照片 ，先选择，再上传。通过类型区分上传的是 正面照，还是反面照
     *
     * @param ptotoName  照片的名称
     * @param isBack true是反面照，反之是正面照
     */
    public static void ChooseImgAndUpload(String ptotoName, boolean isBack) {
        // The side flag is set before the permission check. An empty argument keeps the photoName
        // from an earlier call rather than clearing it.
        mIsBack = isBack;
        if (!ptotoName.isEmpty())
            photoName = ptotoName;

        if(checkPermission())
        {
            selectImage(CHOOSE_AND_UPLOAD_IMAGE_CODE);
        }else
        {
            // After requesting permission this returns without opening the picker; selectImage has
            // to be started again once access is granted.
            GetPermission(CHOOSE_PHOTO_PERMISSION_CODE_UPLOAD);
        }

    }

    public static String photoName = "";
    private static String IMG_PATH = "/Evaluation/image";
    private static final String IMG_SUFFIX = ".png";//图片默认后缀名
    /**
     * clearPhothName also matches these prefixes, so renaming one changes which names it clears.
     */
    private static String mBackPrefix = "Back_";//卡片背面前缀
    private static String mFrontPrefix = "Front_";//卡片正面前缀
    private static String mDataRootPath = "";

    /**
     * 启动图片选择器
     */
    public static void selectImage(int requestCode) {
        Intent intent;
        // From API 19 the picker returns document Uris, which getRealPathFromUri_AboveApi19 turns
        // into a media id.
        boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        if (isKitKat) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
        }
        intent.setType(IMAGE_TYPE);
        Global.HOSTACTIVITY.startActivityForResult(intent, requestCode);
    }

    public static void GetPermission(int requestCode)
    {
        // Asks only for the permission checkPermission tests, under the caller's request code.
        ActivityCompat.requestPermissions(Global.HOSTACTIVITY,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},requestCode);
    }

    public static void GetCameraPermission(int requestCode)
    {
        // Asks for the same two permissions checkCameraPermission requires.
        ActivityCompat.requestPermissions(Global.HOSTACTIVITY,new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},requestCode);
    }

    //这个是照片路径
    public static File createOriImageFile() {

        //以时间戳来命名照片，例如 "20190504_105653"
        String imageFileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Uses second resolution, so two calls within one second return the same File. Only parent
        // directories are created; the file itself is not.
        String qhPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String filePath = qhPath + "/qhphoto/" + imageFileName + ".jpeg";

        File imageFile = new File(filePath);//为该照片命名 得到File 对象

        if(!imageFile.exists())
        {
            imageFile.getParentFile().mkdirs();//创建父目录
        }

        return imageFile;
    }

    private static boolean mIsBack = false;

    public static final int CROP_PHOTO = 97659691;

    //  用于保存拍照图片的uri
    private static Uri takePhotoUri;
    /**
     * Set by takePhoto, then read and nulled by afterTakePhoto. A camera result that arrives after
     * they were cleared is reported to Unity as an error.
     */
    private static File cameraSavePath;

    // 调用照相机 拍照
    //是否是 反面照
    public static void takePhoto(String mphotoName, boolean ismBack) {

        // Name and side are stored before the permission check so resultToTackPhoto can replay the
        // same request after access is granted.
        mIsBack = ismBack;
        photoName = mphotoName;

        if(!checkCameraPermission())
        {
            GetCameraPermission(TAKE_PHOTO_PERMISSION_CODE);
            return;
        }
        // 用于保存调用相机拍照后所生成的文件
        cameraSavePath = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");

        // 跳转到调用系统相机
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {   //如果在Android7.0以上,使用FileProvider获取Uri
            takePhotoUri = FileProvider.getUriForFile(Global.ACTIVITY, Global.ACTIVITY.getPackageName() + ".fileprovider", cameraSavePath);
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {    //否则使用Uri.fromFile(file)方法获取Uri
            takePhotoUri = Uri.fromFile(cameraSavePath);
        }
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoUri);
        Global.ACTIVITY.startActivityForResult(cameraIntent, CROP_PHOTO);
    }

    //直接调整到上次的拍照流程
    public static void resultToTackPhoto() {
        // Replays the last takePhoto call using the stored name and side.
        takePhoto(photoName, mIsBack);
    }

    private static String TAG = "PhotoUtils";
    private static String mUploadBackPtotoPath = "";
    private static String mUploadFrontPtotoPath = "";
    private static String mUploadBackPtotoName = "";
    private static String mUploadFrontPtotoName = "";

    /**
     * 拍照成功后
     */
    public static void afterTakePhoto() {
        // Returns with an error to Unity if there is no pending camera file or no OssService
        // instance.
        if (cameraSavePath == null || takePhotoUri == null || OssService.getInstance() == null) {
            UnityPlayer.UnitySendMessage("Firefly", "PhotoSelectError", "afterTakePhoto Uri is null");
            Log.e(TAG, "cameraSavePath == null || takePhotoUri == null|| OssService.getInstance()==null");
            return;
        }

        String path;
        // On 7.0+ the Uri is a content Uri whose path is not a file path, so the File is used.
        // Below that, the file Uri's encoded path is used, which percent-encodes special
        // characters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            path = cameraSavePath.toString();
        } else {
            path = takePhotoUri.getEncodedPath();
        }
        String ftName;
        if (mIsBack) {
            ftName = mBackPrefix;
            mUploadBackPtotoPath = path;
            // The upload name always ends in ".jpg", unlike the gallery flow, which keeps the
            // source suffix.
            mUploadBackPtotoName = mBackPrefix + photoName + ".jpg";
        } else {
            ftName = mFrontPrefix;
            mUploadFrontPtotoPath = path;
            mUploadFrontPtotoName = mFrontPrefix + photoName + ".jpg";
        }

        UnityPlayer.UnitySendMessage("Firefly", "TakePhotoSuccess", ftName);
        Log.e(TAG, "拍照完成 PtotoPath=" + path + ",mUploadFrontPtotoName:"+photoName + ".jpg");
        // Clearing the pending camera state means a repeated result for the same capture falls
        // into the error branch above.
        cameraSavePath = null;
        takePhotoUri = null;
    }

    /**
     * Each side is sent only when both its name and path are set. Nothing is cleared afterwards,
     * so calling this again uploads the same pair again.
     */
    public static void UploadPhoto() {
        if(mUploadFrontPtotoName !="" && mUploadFrontPtotoPath !="") {
            Log.e("UploadPhoto" ,"上传正面照");
            OssService.getInstance().mAsyncPutImage(mUploadFrontPtotoName, mUploadFrontPtotoPath);
        }else
        {
            Log.e("UploadPhoto" ,"正面照为空,不上传");
        }
        if(mUploadBackPtotoName !="" && mUploadBackPtotoPath !="") {
            Log.e("UploadPhoto" ,"上传反面照");
            OssService.getInstance().mAsyncPutImage(mUploadBackPtotoName, mUploadBackPtotoPath);
        }else
        {
            Log.e("UploadPhoto" ,"反面照为空,不上传");
        }
    }

    public static boolean checkPermission() {

        // Only storage access is required to open the picker.
        return  ContextCompat.checkSelfPermission(Global.HOSTACTIVITY,Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkCameraPermission() {

        // True only when both storage and camera are granted; either one missing triggers
        // GetCameraPermission in takePhoto.
        return  ContextCompat.checkSelfPermission(Global.HOSTACTIVITY,Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(Global.HOSTACTIVITY,Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED;
    }

    /***
     * 根据Uri获取图片绝对路径，解决Android4.4以上版本Uri转换
     *
     * @param context
     * @param imageUri
     */
    //这个是仅仅返回的文件路径
    public static String getRealPathFromUri(Context context, Uri imageUri) {
        // Dispatches by SDK level. On current devices the API 19+ branch always runs.
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
            return getRealPathFromUri_BelowApi11(context, imageUri);
        }
        if (sdkVersion < Build.VERSION_CODES.KITKAT) {
            return getRealPathFromUri_Api11To18(context, imageUri);
        } else {
            return getRealPathFromUri_AboveApi19(context, imageUri);
        }
    }

    private static String getRealPathFromUri_Api11To18(Context context, Uri imageUri) {
        String filePath = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(context, imageUri, proj, null, null, null);

        // loadInBackground runs the query on the calling thread and returns the cursor directly.
        Cursor cursor = loader.loadInBackground();

        if (cursor != null) {
            if (cursor.moveToFirst())
                filePath = cursor.getString(cursor.getColumnIndex(proj[0]));
            cursor.close();
        }

        return filePath;
    }

    /**
     * 根据Uri获取图片绝对路径，解决Android3.0以下版本Uri转换
     *
     * @param context
     * @param imageUri
     */
    private static String getRealPathFromUri_BelowApi11(Context context, Uri imageUri) {
        String filePath = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(imageUri, proj, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst())
                filePath = cursor.getString(cursor.getColumnIndex(proj[0]));
            cursor.close();
        }
        return filePath;
    }

    /**
     * 根据Uri获取图片绝对路径，解决Android4.4以上版本Uri转换
     *
     * @param context
     * @param imageUri
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static String getRealPathFromUri_AboveApi19(Context context, Uri imageUri) {
        String filePath = null;
        // Media documents have ids like "image:1234". The part after the first ':' ("1234") is
        // looked up as _ID in the external images table.
        String wholeID = DocumentsContract.getDocumentId(imageUri);
        // An id with no ':' names no media row.
        if (!wholeID.contains(":"))
            return null;
        // 使用':'分割
        String id = wholeID.split(":")[1];
        String[] proj = {MediaStore.Images.Media.DATA};
        String sel = MediaStore.Images.Media._ID + "=?";
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, sel, new String[]{id}, null);
        int columnIndex = cursor.getColumnIndex(proj[0]);
        // No matching row leaves filePath null, which onActivityResult reports as "path is null".
        if (cursor.moveToFirst()) {
            filePath = cursor.getString(columnIndex);
        }
        cursor.close();
        return filePath;
    }

    /**
     * Writes the "data" Bitmap extra of a camera result intent as a JPEG under /mnt/sdcard/Mpp/,
     * named with a millisecond timestamp. Nothing is returned. Failures are only logged, and the
     * method does nothing when external storage is not mounted.
     */
    public static void saveCameraImage(Intent intent) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            String fileName = System.currentTimeMillis() + "hcw.jpg";

            Bundle bundle = intent.getExtras();

            Bitmap bitmap = (Bitmap) bundle.get("data");

            new File("/mnt/sdcard/Mpp/").mkdirs();

            String filePath =  "/mnt/sdcard/Mpp/"+fileName;
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(filePath);

                // Quality 100 is the highest JPEG setting.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "写入SD card异常.//"+e);
                e.printStackTrace();
            } finally {
                // The stream is flushed and closed in finally, so it is released even when
                // compression throws; a close failure is only logged.
                try {
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "写入SD card.//"+e);
                    e.printStackTrace();
                }


            }


        } else {
            Log.e(TAG, "sd card is not avaiable/writeable right now.");
            return;
        }

    }

    /**
     * Matches by substring, so an ftName containing both prefixes clears both sides. Only the
     * names are reset, which makes UploadPhoto skip those sides; the stored paths remain.
     */
    public static void clearPhothName(String ftName)
    {
        if(ftName.indexOf(mBackPrefix) >= 0)
        {
            mUploadBackPtotoName = "";
        }
        if(ftName.indexOf(mFrontPrefix) >= 0)
        {
            mUploadFrontPtotoName = "";
        }
    }
}
