/*
 * Tests QiniuUpload. It picks an album image or a camera shot and sends it to the system crop
 * activity at 1:1 and 480x480. The crop is saved as a file ending _<id>_kyc.png and uploaded with
 * Qiniu's UploadManager using the given token. Progress, success or error go to Unity. The tests
 * also cover getRealPathFromUri for media-document, media content and file uris, and the date
 * picker, which sends dd-MM-yyyy. start() grants storage before calling init.
 */
package com.torvador.offical.feture;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.torvador.offical.TestSupport;
import com.torvador.offical.UnityPlayerActivity;

import objectstorage.ObjectStorageServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class QiniuUploadTest {
    /**
     * Upload token handed to the take*Pic calls. The album upload succeeds with it, while an empty
     * token is refused.
     */
    static final String TOKEN = "ak:sig:eyJzY29wZSI6ImIiLCJkZWFkbGluZSI6MjAwMDAwMDAwMH0=";

    UnityPlayerActivity start() {
        UnityPlayerActivity a = TestSupport.start().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        QiniuUpload.init();
        return a;
    }

    /**
     * Checks that the next started activity is the crop for the given uri and returns it so
     * callers can read its output uri.
     */
    IntentForResult crop(UnityPlayerActivity a, Uri in) {
        IntentForResult c = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(QiniuUpload.RESULT_CROP_IMAGE, c.requestCode);
        assertEquals(in, c.intent.getData());
        assertEquals("com.android.camera.action.CROP", c.intent.getAction());
        for (String k : new String[]{"aspectX", "aspectY", "outputX", "outputY"})
            assertEquals(k.startsWith("a") ? 1 : 480, c.intent.getIntExtra(k, 0));
        return c;
    }

    @Test
    public void albumPickIsCroppedSavedAndUploaded() throws Exception {
        UnityPlayerActivity a = start();
        ObjectStorageServer server = new ObjectStorageServer();
        try {
            // Points the upload manager's configuration at the stand-in, as a setting would.
            Field manager = QiniuUpload.class.getDeclaredField("uploadManager");
            manager.setAccessible(true);
            Field config = UploadManager.class.getDeclaredField("config");
            config.setAccessible(true);
            Configuration c = (Configuration) config.get(manager.get(null));
            c.zone = new FixedZone(new String[]{server.endpoint().substring("http://".length())});
            c.useHttps = false;
            QiniuUpload.takeAlbumPic("42", TOKEN);
            assertEquals(QiniuUpload.RESULT_LOAD_IMAGE, shadowOf(a).getNextStartedActivityForResult().requestCode);
            Uri picked = Uri.parse("content://media/external/images/media/9");
            // Returning the picked uri leads to a crop request for that same uri.
            shadowOf(a).callOnActivityResult(102, Activity.RESULT_OK, new Intent().setData(picked));
            Uri out = crop(a, picked).intent.getParcelableExtra("output");
            // Plays the crop activity's part by writing an 8x8 PNG to the crop's output path.
            try (FileOutputStream f = new FileOutputStream(out.getPath())) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, f);
            }
            // The crop result makes QiniuUpload save the crop beside the output file, under a name
            // ending _42_kyc.png.
            shadowOf(a).callOnActivityResult(103, Activity.RESULT_OK, null);
            File dir = new File(out.getPath()).getParentFile();
            String[] saved = dir.list((d, n) -> n.endsWith("_42_kyc.png"));
            assertEquals(1, saved.length);
            String want = "Firefly.UploadSuccess(" + saved[0] + ")";
            TestSupport.await(3000, () -> TestSupport.unity().contains(want));
            assertTrue(TestSupport.unity().contains("Firefly.UploadProgress(100%)"));
            // The server holds, in bucket b, exactly the saved file's bytes under the saved name.
            assertArrayEquals(Files.readAllBytes(new File(dir, saved[0]).toPath()), server.object("b", saved[0]));
        } finally {
            server.stop();
        }
    }

    @Test
    public void uploadWithoutTokenIsRefused() throws Exception {
        start();
        // The empty token is kept and used by the following upload.
        QiniuUpload.takeAlbumPic("42", "");
        File pic = File.createTempFile("pic", "_42_kyc.png");
        Files.write(pic.toPath(), new byte[]{1});
        // Uploading with no token ends in UploadError naming the file.
        QiniuUpload.uploadPic(pic.getPath());
        String want = "Firefly.UploadError(" + pic.getName() + ")";
        TestSupport.await(3000, () -> TestSupport.unity().contains(want));
    }

    @Test
    public void cameraShotIsCropped() {
        UnityPlayerActivity a = start();
        QiniuUpload.takeCameraPic("42", TOKEN);
        IntentForResult cam = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(QiniuUpload.RESULT_CAMERA_IMAGE, cam.requestCode);
        Uri shot = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.torvador.offical.fileprovider", shot.getAuthority());
        // The camera result sends the shot's FileProvider uri on to the crop.
        shadowOf(a).callOnActivityResult(101, Activity.RESULT_OK, null);
        crop(a, shot);
    }

    @Test
    public void realPathOfMediaDocumentContentAndFileUris() {
        UnityPlayerActivity a = start();
        // Media content uris resolve through TestSupport's provider under authority media.
        Robolectric.setupContentProvider(TestSupport.MediaProvider.class, "media");
        ResolveInfo ri = new ResolveInfo();
        ri.providerInfo = new ProviderInfo();
        ri.providerInfo.authority = "com.android.providers.media.documents";
        // Resolve info for the documents provider interface lets media-documents uris be
        // recognised as document uris.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), ri);
        String ext = Environment.getExternalStorageDirectory() + "/";
        // image%3A5 is document image:5, which resolves to 5.jpg in external storage.
        assertEquals(ext + "5.jpg", QiniuUpload.getRealPathFromUri(a, Uri.parse("content://com.android.providers.media.documents/document/image%3A5")));
        assertEquals(ext + "7.jpg", QiniuUpload.getRealPathFromUri(a, Uri.parse("content://media/external/images/media/7")));
        // A file uri gives its path directly.
        assertEquals("/x/y.png", QiniuUpload.getRealPathFromUri(a, Uri.parse("file:///x/y.png")));
    }

    @Test
    public void datePickerSendsDayMonthYear() {
        start();
        QiniuUpload.showDatePicker();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based: 2 is March, so the message reads 05-03-2001.
        d.updateDate(2001, 2, 5);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.unity().contains("Firefly.DatePickerSetValue(05-03-2001)"));
        QiniuUpload.showDatePicker();
        // A new picker opens at year 2000, not at the date chosen before.
        assertEquals(2000, ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getYear());
    }
}
