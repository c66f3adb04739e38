/*
 * Uploads a local image file to an Alibaba Cloud OSS bucket and reports the public URL or an error
 * to Unity. The constructor stores the OSS client and bucket and makes itself the static instance
 * that getInstance() returns. The most recently built service is therefore the one callers reach,
 * and getInstance() returns null until one exists. Uploads are asynchronous: mAsyncPutImage
 * returns at once, and the completion callback sends "OssUploadSuccess" or "OssUploadError" to
 * "Firefly".
 */
package com.torvador.offical.feture;

import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.unity3d.player.UnityPlayer;

public class OssService {
    public static  final String bucketName = "com-mpp-kyc";
    public static final String LocationConstraint="oss-ap-south-1";
    /**
     * Built from the region constant, so changing LocationConstraint moves the endpoint too.
     */
    public static final String endpoint = "https://" + LocationConstraint +".aliyuncs.com";

    private static OssService instance;
    private OSS oss;
    private String callbackAddress;

    private String bucket;

    private static final int partSize = 256 * 1024;

    public OssService(OSS oss,String bucket) {

        this.oss = oss;
        this.bucket = bucket;
        // Each construction replaces the shared instance; earlier services stay usable only
        // through references already held.
        instance = this;
    }

    public static OssService getInstance(){
        return instance;
    }


    public void mAsyncPutImage(String objectKey,String localFile) {
        // 创建上传请求
        Log.e("PutObjecturl",objectKey+",path:"+localFile);
        // Uses the bucket passed to the constructor, not the bucketName constant.
        PutObjectRequest put = new PutObjectRequest(bucket, objectKey,localFile);
        ObjectMetadata objectMetadata = new ObjectMetadata();
        objectMetadata.setContentType("image");
        put.setMetadata(objectMetadata);

        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });
        // Callbacks run when the upload finishes, so Unity is told later, not when this method
        // returns.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // 拼接url
                String url = oss.presignPublicObjectURL(bucket, "") + objectKey;
                Log.e("PutObjecturl", url);
                UnityPlayer.UnitySendMessage("Firefly","OssUploadSuccess",url);
                // Called only after Unity has the URL, and with the full URL, not the local path.
                PhotoUtils.clearPhothName(url);
            }
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等
                    Log.e("clientExcepion","本地异常，如网络异常等。");
                    clientException.printStackTrace();
                    UnityPlayer.UnitySendMessage("Firefly","OssUploadError","local error");
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                    UnityPlayer.UnitySendMessage("Firefly","OssUploadError","server error");
                }
            }
        });
    }
}
