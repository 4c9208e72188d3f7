/*
 * Builds a form upload step by step and sends it synchronously. Callers add fields and files in
 * any order, then call send. Every part goes into one shared builder, and the request body is
 * built from it at send time. send blocks on the network, so on Android it must run off the main
 * thread.
 */
package app.common.base.network;

import android.app.Activity;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import tr.brirovex.huqqamanagement.APP;

// A multipart/form-data POST: form fields plus files; send() returns the raw reply body.
public class MultipartRequest {

    private final Activity activity;
    /**
     * Parts are sent in the order they were added.
     */
    private final MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);

    public MultipartRequest(Activity activity) {
        this.activity = activity;
    }

    public void addParam(String name, String value) {
        body.addFormDataPart(name, value);
    }

    // name is a file name or a URI; its last segment names the uploaded file.
    public void addFile(String field, String path, String name) {
        // A name of dir/photo.jpg gives photo.jpg. With no slash, lastIndexOf returns -1 and the
        // whole name is used. The bytes are streamed from path, which can differ from name.
        body.addFormDataPart(field, name.substring(name.lastIndexOf('/') + 1),
                RequestBody.create(MediaType.parse("application/octet-stream"), new File(path)));
    }

    public String send(String url) {
        // When a server root is set, the scheme and host of url are swapped for it and the path is
        // kept. A url without an http or https prefix is left unchanged.
        if (APP.serverRoot != null) url = url.replaceFirst("^https?://[^/]+", APP.serverRoot);
        // A new client is built for every call, and connect, read and write are each allowed 90
        // seconds.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(90, TimeUnit.SECONDS)
                .readTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .build();
        try {
            // A non-2xx reply still returns its body text here, because execute does not throw on
            // HTTP error codes.
            String result = client.newCall(new Request.Builder().url(url).post(body.build()).build()).execute().body().string();
            // The reply goes through the token handler before the caller sees it.
            APP.handleTokenResponse(result, activity);
            return result;
        } catch (Exception ex) {
            // Any failure, including a null body, returns the literal text fail, which callers
            // must tell apart from a real reply.
            return "fail";
        }
    }
}
