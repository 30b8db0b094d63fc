/*
 * Tests XZCommonManager's upload, file-selection, gallery-save and WebView-cache calls under
 * Robolectric. Each test drives the module as JS would and reads the outcome from recorded
 * callback arguments, toasts, the test storage backend and the cache directory. Pictures prepares
 * picked images, content URIs and OSS parameter maps. TestHost starts MainActivity, finds the
 * module, supplies credentials and uses idleUntil to wait for work finished off the main thread. A
 * picture upload needs a compressed file left on the activity by Pictures.pick, and both a success
 * and a refusal from JS clear that state.
 */
package com.lantelor.xiaozaokjmain.rn.ji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.facebook.react.bridge.JavaOnlyMap;
import com.google.gson.JsonObject;
import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.TestHost;
import com.lantelor.xiaozaokjmain.storage.CloudStorage;
import com.lantelor.xiaozaokjmain.storage.api.StorageApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XZCommonManagerTest {

    @Test
    public void uploadsThePickedPictureWithTheCredentialsJsGives() throws Exception {
        MainActivity activity = TestHost.startMain();
        // continueUploadImg sends the compressed file that Pictures.pick left on the activity, so
        // the expected bytes are that file's, not the original photo's.
        File compressed = Pictures.pick(activity);
        List<Object[]> uploaded = new ArrayList<>();

        TestHost.module(XZCommonManager.class).continueUploadImg(Pictures.ossParams(
                TestHost.apiData("user/getossvoucher", "token-user-1001"), "objectKey", "images/1001/a.jpg"), uploaded::add);

        // The upload completes asynchronously, so idleUntil keeps running until the callback has
        // fired.
        TestHost.idleUntil(() -> !uploaded.isEmpty());
        // The callback's first argument carries the object key, which Pictures.key reads back.
        assertEquals("images/1001/a.jpg", Pictures.key(uploaded.get(0)[0]));
        assertArrayEquals(Files.readAllBytes(compressed.toPath()), TestHost.backend().getObject(Pictures.BUCKET, "images/1001/a.jpg"));
        // On success the activity drops its compressed file, so another upload call would have
        // nothing to send.
        assertNull(activity.compressedFile);
    }

    @Test
    public void pictureUploadFailuresToast() throws Exception {
        MainActivity activity = TestHost.startMain();
        XZCommonManager module = TestHost.module(XZCommonManager.class);
        List<Object[]> uploaded = new ArrayList<>();

        Pictures.pick(activity);
        // When JS answers success false, the picked picture is abandoned and both compressedFile
        // and pendingUri are cleared.
        module.continueUploadImg(JavaOnlyMap.of("success", false), uploaded::add);
        assertNull(activity.compressedFile);
        assertNull(activity.pendingUri);
        // Because nothing is picked any more, this call toasts before any network work, which is
        // why no idling is needed.
        module.continueUploadImg(Pictures.ossParams(Pictures.foreignCredentials(), "objectKey", "images/b.jpg"), uploaded::add);
        assertEquals("上传失败, 请稍后再试", ShadowToast.getTextOfLatestToast());

        Pictures.pick(activity);
        ShadowToast.reset();
        // With a picture picked again, credentials the backend rejects fail only after the
        // asynchronous upload, so the toast is awaited; the callback stays uncalled and nothing is
        // stored.
        module.continueUploadImg(Pictures.ossParams(Pictures.foreignCredentials(), "objectKey", "images/b.jpg"), uploaded::add);
        TestHost.idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("上传失败, 请稍后再试", ShadowToast.getTextOfLatestToast());
        assertTrue(uploaded.isEmpty());
        assertNull(TestHost.backend().getObject(Pictures.BUCKET, "images/b.jpg"));
    }

    @Test
    public void uploadsAContentUriThroughACacheCopy() throws Exception {
        MainActivity activity = TestHost.startMain();
        byte[] document = "%PDF-1.4 report".getBytes();
        Uri uri = Pictures.document(activity, document);
        // The cache listing is taken before the upload so the test can show that any copy the
        // upload makes there is gone afterwards.
        List<String> cacheBefore = Arrays.asList(activity.getCacheDir().list());
        List<Object[]> succeeded = new ArrayList<>();
        List<Object[]> failed = new ArrayList<>();

        TestHost.module(XZCommonManager.class).uploadFileToOss(Pictures.ossParams(
                TestHost.apiData("user/getossvoucher", "token-user-1001"), "uriStr", uri.toString(), "objectKey", "files/report.pdf"),
                succeeded::add, failed::add);

        // Success answers the first callback with the key, leaves the failure callback untouched,
        // and stores exactly the document bytes.
        TestHost.idleUntil(() -> !succeeded.isEmpty());
        assertEquals("files/report.pdf", Pictures.key(succeeded.get(0)[0]));
        assertArrayEquals(document, TestHost.backend().getObject(Pictures.BUCKET, "files/report.pdf"));
        assertEquals(cacheBefore, Arrays.asList(activity.getCacheDir().list()));
        assertTrue(failed.isEmpty());
    }

    @Test
    public void fileUploadFailuresToastAndAnswerFailure() throws Exception {
        MainActivity activity = TestHost.startMain();
        XZCommonManager module = TestHost.module(XZCommonManager.class);
        String uri = Pictures.document(activity, "%PDF-1.4 report".getBytes()).toString();
        List<String> cacheBefore = Arrays.asList(activity.getCacheDir().list());
        List<Object[]> succeeded = new ArrayList<>();
        List<Object[]> failed = new ArrayList<>();

        // A map holding only the bucket name fails synchronously: the toast and the failure
        // callback both happen before the call returns.
        module.uploadFileToOss(JavaOnlyMap.of("ossBucketName", Pictures.BUCKET), succeeded::add, failed::add);
        assertEquals("文件上传失败, 请稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals(1, failed.size());

        ShadowToast.reset();
        // Rejected credentials fail later and bring failed to two; the cache listing matches the
        // earlier one, so the failure path also removes its copy.
        module.uploadFileToOss(Pictures.ossParams(Pictures.foreignCredentials(), "uriStr", uri, "objectKey", "files/x.pdf"),
                succeeded::add, failed::add);
        TestHost.idleUntil(() -> failed.size() == 2);
        TestHost.idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("文件上传失败, 请稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals(cacheBefore, Arrays.asList(activity.getCacheDir().list()));
        assertTrue(succeeded.isEmpty());
    }

    @Test
    public void selectsAFileAndAnswersItsUriAndSuffix() throws Exception {
        MainActivity activity = TestHost.startMain();
        File document = new File(activity.getExternalFilesDir(null), "report.pdf");
        Files.write(document.toPath(), "%PDF-1.4 report".getBytes());
        // The file is exposed through the app's FileProvider authority, which gives the content
        // URI a file manager would return.
        Uri uri = FileProvider.getUriForFile(activity, "com.hzqszx.ddyk.fileprovider", document);
        List<Object[]> selected = new ArrayList<>();

        // Without storage permission, selectFileForAndroid first asks for both storage permissions
        // under REQUEST_PERMISSION_PICK_FILE; only a granted result opens the chooser.
        TestHost.module(XZCommonManager.class).selectFileForAndroid(selected::add);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        assertEquals(MainActivity.REQUEST_PERMISSION_PICK_FILE, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        activity.onRequestPermissionsResult(MainActivity.REQUEST_PERMISSION_PICK_FILE, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser wraps the actual ACTION_GET_CONTENT request in EXTRA_INTENT, so the test
        // unwraps it to check the action.
        Intent target = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, target.getAction());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));

        assertEquals(1, selected.size());
        // JS gets two arguments, the URI as a string and the extension without its dot, here pdf
        // from report.pdf.
        assertArrayEquals(new Object[]{uri.toString(), "pdf"}, selected.get(0));
    }

    @Test
    public void fileSelectionFailuresToast() throws Exception {
        MainActivity activity = TestHost.startMain();
        XZCommonManager module = TestHost.module(XZCommonManager.class);
        List<Object[]> selected = new ArrayList<>();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

        module.selectFileForAndroid(selected::add);
        activity.onRequestPermissionsResult(MainActivity.REQUEST_PERMISSION_PICK_FILE, storage,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("权限不足无法选择文件", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // With permission already granted, the second call skips the request and opens the chooser
        // directly.
        module.selectFileForAndroid(selected::add);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // A null result intent and an intent without data give differently numbered toasts, and
        // selected stays empty in both cases.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals("文件获取失败", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        assertEquals("文件获取失败#2", ShadowToast.getTextOfLatestToast());
        assertTrue(selected.isEmpty());
    }

    @Test
    public void savesAnImageToTheGallery() throws Exception {
        MainActivity activity = TestHost.startMain();
        XZCommonManager module = TestHost.module(XZCommonManager.class);
        // An image in OSS, where the app's pictures live.
        byte[] image = Files.readAllBytes(Pictures.image(new File(activity.getCacheDir(), "cover.png"), 40, 30).toPath());
        List<String> urls = new ArrayList<>();
        JsonObject sts = TestHost.apiData("user/getossvoucher", "token-user-1001");
        // The image is put into OSS through the real storage API, so downloadImage fetches it by
        // its returned URL from the test backend.
        CloudStorage.storageApi.initialize(activity, sts.get("accessKeyId").getAsString(),
                sts.get("accessKeySecret").getAsString(), sts.get("securityToken").getAsString());
        CloudStorage.storageApi.uploadBytes(Pictures.BUCKET, "covers/c1.png", image, new StorageApi.UploadCallback() {
            @Override
            public void onSuccess(String fileUrl) {
                urls.add(fileUrl);
            }

            @Override
            public void onFailure() {
            }
        });
        TestHost.idleUntil(() -> !urls.isEmpty());
        List<Object[]> saved = new ArrayList<>();

        // Each download answers once: true plus a non-null second argument on success, and false
        // plus a non-null second argument on failure.
        module.downloadImage(urls.get(0), saved::add);
        TestHost.idleUntil(() -> saved.size() == 1);
        // A loopback URL on port 1 is expected to be unreachable here, which drives the failure
        // path.
        module.downloadImage("http://127.0.0.1:1/covers/c2.png", saved::add);
        TestHost.idleUntil(() -> saved.size() == 2);

        File gallery = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        assertEquals(true, saved.get(0)[0]);
        assertNotNull(saved.get(0)[1]);
        // The saved file is named after the URL's last path segment, placed in the public Pictures
        // directory, and matches the uploaded image byte for byte.
        assertArrayEquals(image, Files.readAllBytes(new File(gallery, "c1.png").toPath()));
        assertEquals(false, saved.get(1)[0]);
        assertNotNull(saved.get(1)[1]);
        assertFalse(new File(gallery, "c2.png").exists());
    }

    @Test
    public void clearsTheWebViewCache() {
        TestHost.startMain();
        List<Object[]> done = new ArrayList<>();

        TestHost.module(XZCommonManager.class).cleanWebViewCache(done::add);

        // cleanWebViewCache answers once and synchronously, without any looper idling.
        assertEquals(1, done.size());
    }
}
