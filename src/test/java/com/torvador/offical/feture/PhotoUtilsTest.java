/*
 * Tests PhotoUtils' photo flow. Picking a gallery document or shooting into a FileProvider uri
 * records a front or back side and reports it to Unity. UploadPhoto then sends both sides through
 * OssService to a local object storage server as Front_<id>.jpg and Back_<id>.jpg. Requests made
 * without permission only ask for it, and results that cannot be resolved become PhotoSelectError
 * messages. saveCameraImage writes a JPEG only while external storage is mounted.
 */
package com.torvador.offical.feture;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static com.torvador.offical.feture.PhotoUtils.*;
import static com.torvador.offical.TestSupport.unity;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.model.CreateBucketRequest;
import com.torvador.offical.TestSupport;
import com.torvador.offical.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import objectstorage.ObjectStorageServer;

@RunWith(RobolectricTestRunner.class)
public class PhotoUtilsTest {

    /** FileProvider keeps the first test's storage dir: drop it. */
    static UnityPlayerActivity start(String... granted) throws Exception {
        // The static cache is cleared by reflection so each test's FileProvider uris resolve under
        // that test's own external storage directory.
        Field f = FileProvider.class.getDeclaredField("sCache");
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        // Registers TestSupport's media provider under the MediaStore authority so picked document
        // ids resolve to file paths.
        Robolectric.setupContentProvider(TestSupport.MediaProvider.class, MediaStore.AUTHORITY);
        return TestSupport.start().get();
    }

    static void pick(Activity a, int id) {
        // A media-documents uri whose document id is image:<id>; %3A is the encoded colon.
        Uri doc = Uri.parse("content://com.android.providers.media.documents/document/image%3A" + id);
        shadowOf(a).callOnActivityResult(CHOOSE_AND_UPLOAD_IMAGE_CODE, RESULT_OK, new Intent().setData(doc));
    }

    static Uri camera(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, i.getAction());
        // The EXTRA_OUTPUT uri is where the camera would write; tests write that file themselves.
        return i.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    /**
     * Uploads finish on other threads, so this waits with a bound of 6000 until at least n
     * messages of the method arrive.
     */
    static List<String> await(String method, int n) throws Exception {
        TestSupport.await(6000, () -> sent(method).size() >= n);
        return sent(method);
    }

    /**
     * Keeps only the Unity messages whose text starts with Firefly.<method>.
     */
    static List<String> sent(String method) {
        List<String> got = unity();
        got.removeIf(m -> !m.startsWith("Firefly." + method));
        return got;
    }

    @Test
    public void pickReportsTheSide() throws Exception {
        var a = start(WRITE_EXTERNAL_STORAGE);
        ChooseImgAndUpload("id", false);
        // Choosing with storage granted opens the system document picker.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(a).getNextStartedActivity().getAction());
        pick(a, 42);
        // The id may be empty; the reported side is Front_ for false and Back_ for true.
        ChooseImgAndUpload("", true);
        pick(a, 43);
        assertEquals(asList("Firefly.PhotoSelectSuccess(Front_)", "Firefly.PhotoSelectSuccess(Back_)"), unity());
    }

    @Test
    public void cameraReportsTheSide() throws Exception {
        var a = start(WRITE_EXTERNAL_STORAGE, CAMERA);
        takePhoto("id", true);
        assertEquals("com.torvador.offical.fileprovider", camera(a).getAuthority());
        // The CROP_PHOTO result, even with no data, completes the camera flow and reports the
        // side.
        shadowOf(a).callOnActivityResult(CROP_PHOTO, RESULT_OK, null);
        assertEquals(asList("Firefly.TakePhotoSuccess(Back_)"), unity());
    }

    @Test
    public void uploadStoresEachSideThenClearsNames() throws Exception {
        var a = start(WRITE_EXTERNAL_STORAGE, CAMERA);
        var server = new ObjectStorageServer();
        try {
            // The custom signer returns a constant signature for every request.
            var client = new OSSClient(a, server.endpoint(), new OSSCustomSignerCredentialProvider() {
                public String signContent(String c) { return "1"; }
            });
            String b = "kyc-test";
            client.createBucket(new CreateBucketRequest(b));
            // Built for its effect: UploadPhoto reaches the client and bucket through OssService
            // rather than through a reference kept here.
            new OssService(client, b);
            File ext = Environment.getExternalStorageDirectory();
            // Document 42 resolves to 42.jpg in external storage, so this is the front side's
            // content.
            Files.write(new File(ext, "42.jpg").toPath(), "front".getBytes());
            ChooseImgAndUpload("id", false);
            pick(a, 42);
            takePhoto("id", true);
            // The camera uri's last segment names the file under external storage that becomes the
            // back side.
            Files.write(new File(ext, camera(a).getLastPathSegment()).toPath(), "back".getBytes());
            shadowOf(a).callOnActivityResult(CROP_PHOTO, RESULT_OK, null);
            UploadPhoto();
            List<String> urls = await("OssUploadSuccess", 2);
            // The two uploads may finish in either order; sorting puts Back_ before Front_.
            Collections.sort(urls);
            String base = "Firefly.OssUploadSuccess(" + server.endpoint() + "/" + b + "/";
            // Each URL is endpoint/bucket/key.
            assertEquals(asList(base + "Back_id.jpg)", base + "Front_id.jpg)"), urls);
            assertArrayEquals("front".getBytes(), server.object(b, "Front_id.jpg"));
            assertArrayEquals("back".getBytes(), server.object(b, "Back_id.jpg"));
            // After a finished upload the side names are cleared, so a second UploadPhoto adds no
            // PutObjecturl log entries.
            Thread.sleep(200);
            int puts = ShadowLog.getLogsForTag("PutObjecturl").size();
            UploadPhoto();
            assertEquals(puts, ShadowLog.getLogsForTag("PutObjecturl").size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void withoutPermissionOnlyAsks() throws Exception {
        var a = start();
        ChooseImgAndUpload("id", false);
        // Choosing without storage only requests it, under the upload request code.
        assertEquals(CHOOSE_PHOTO_PERMISSION_CODE_UPLOAD, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        takePhoto("id", false);
        var r = shadowOf(a).getLastRequestedPermission();
        assertEquals(TAKE_PHOTO_PERMISSION_CODE, r.requestCode);
        // The camera path asks for CAMERA and storage together, even though storage is already
        // held.
        assertArrayEquals(new String[]{CAMERA, WRITE_EXTERNAL_STORAGE}, r.requestedPermissions);
    }

    @Test
    public void savesAJpegWhenMounted() throws Exception {
        TestSupport.start();
        // saveCameraImage writes under /mnt/sdcard/Mpp. What existed beforehand is recorded so the
        // cleanup removes only what this test created.
        File mpp = new File("/mnt/sdcard/Mpp"), sd = mpp.getParentFile();
        boolean hadSd = sd.exists(), hadMpp = mpp.exists();
        List<String> before = asList(hadMpp ? mpp.list() : new String[0]);
        Intent shot = new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // Storage is not yet marked mounted, so this call writes nothing; only the second call
        // does.
        saveCameraImage(shot);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        saveCameraImage(shot);
        File[] mine = mpp.listFiles((d, n) -> !before.contains(n));
        try {
            assertEquals(1, mine.length);
            // -1 and -40 are the signed bytes 0xFF 0xD8 that start a JPEG.
            assertArrayEquals(new byte[]{-1, -40}, Arrays.copyOf(Files.readAllBytes(mine[0].toPath()), 2));
        } finally {
            for (File f : mine)
                f.delete();
            if (!hadMpp) mpp.delete();
            if (!hadSd) sd.delete();
        }
    }

    @Test
    public void errorsReachUnity() throws Exception {
        var a = start(WRITE_EXTERNAL_STORAGE, CAMERA);
        // Document id 0 yields no path.
        pick(a, 0);
        // A downloads-documents uri also yields no path here.
        Uri download = Uri.parse("content://com.android.providers.downloads.documents/document/42");
        shadowOf(a).callOnActivityResult(CHOOSE_AND_UPLOAD_IMAGE_CODE, RESULT_OK, new Intent().setData(download));
        // An intent with no data reports Uri is null.
        shadowOf(a).callOnActivityResult(CHOOSE_AND_UPLOAD_IMAGE_CODE, RESULT_OK, new Intent());
        takePhoto("id", false);
        // The cancelled camera result and the OK result below, with OssService's instance cleared,
        // together yield one afterTakePhoto Uri is null message.
        shadowOf(a).callOnActivityResult(CROP_PHOTO, RESULT_CANCELED, null);
        Field oss = OssService.class.getDeclaredField("instance");
        oss.setAccessible(true);
        Object own = oss.get(null);
        oss.set(null, null);
        shadowOf(a).callOnActivityResult(CROP_PHOTO, RESULT_OK, null);
        // Restoring the instance lets the later upload reach OssService, where it fails with local
        // error.
        oss.set(null, own);
        pick(a, 42);
        UploadPhoto();
        await("OssUploadError", 1);
        // Only the first six messages are compared.
        assertEquals(asList("Firefly.PhotoSelectError(path is null)", "Firefly.PhotoSelectError(path is null)",
                "Firefly.PhotoSelectError(Uri is null)", "Firefly.PhotoSelectError(afterTakePhoto Uri is null)",
                "Firefly.PhotoSelectSuccess(Front_)", "Firefly.OssUploadError(local error)"), unity().subList(0, 6));
    }
}
