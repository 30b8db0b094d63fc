/*
 * Tests XZMineLogicManager's avatar flow under Robolectric. onClickMineInfoAlterView starts a
 * camera shot for "0" or a gallery pick for "1" and "2", and "1" adds a UCrop step. Results come
 * back through MainActivity's result handling, and the finished picture is compressed and kept on
 * the activity as compressedFile and pendingUri. JS is then answered with no arguments, and a
 * later continueUploadAvatar call uploads the kept file with credentials JS supplies. Failures
 * only toast and never call back. getCache and onClickSetViewButton report the cache size and
 * clear the cache.
 */
package com.lantelor.xiaozaokjmain.rn.ji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.facebook.react.bridge.DynamicFromObject;
import com.facebook.react.bridge.JavaOnlyMap;
import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.TestHost;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class XZMineLogicManagerTest {

    @Test
    public void cameraShotIsCroppedAndHandedToJs() throws Exception {
        MainActivity activity = TestHost.startMain();
        // The camera path checks for mounted external storage first; without it, it toasts instead
        // of starting the camera.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        List<Object[]> done = new ArrayList<>();
        TestHost.module(XZMineLogicManager.class).onClickMineInfoAlterView(new DynamicFromObject("0"), done::add);

        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes to a FileProvider URI the module chose, so its result intent may be
        // null; the module already knows which file to read.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.hzqszx.ddyk.fileprovider", output.getAuthority());
        // The test plays the camera by writing an 800x600 image under the external cache's camera
        // directory, using the URI's file name.
        File shot = Pictures.image(new File(activity.getExternalCacheDir(), "camera/" + output.getLastPathSegment()), 800, 600);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop's input is the shot's plain file URI, not the FileProvider URI handed to the
        // camera.
        assertEquals(Uri.fromFile(shot), crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        Uri cropped = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The test plays UCrop by writing a 600x600 image at the output path the module asked for,
        // then returns that path in EXTRA_OUTPUT_URI.
        Pictures.image(new File(cropped.getPath()), 600, 600);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));

        TestHost.idleUntil(() -> !done.isEmpty());
        assertEquals(1, done.size());
        // A zero-argument callback tells JS the picture is ready, while the picture itself stays
        // on the activity for the upload.
        assertEquals(0, done.get(0).length);
        // Luban's filter passes PNG files (the crop's output) on as they are.
        assertEquals(new File(cropped.getPath()), activity.compressedFile);
    }

    @Test
    public void cameraShotIsCroppedWhenTheActivityWasRecreatedMeanwhile() throws Exception {
        // A controller is used instead of TestHost.startMain so the activity can be recreated
        // between starting the camera and getting its result.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestHost.module(XZMineLogicManager.class).onClickMineInfoAlterView(new DynamicFromObject("0"), args -> { });
        Uri output = shadowOf(main.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        main.recreate();
        // The result goes straight to the recreated instance with code 2020 and null data; the
        // crop it starts still names the same file, so the pending shot outlives recreation.
        main.get().onActivityResult(2020, Activity.RESULT_OK, null);
        Uri input = shadowOf(main.get()).getNextStartedActivityForResult().intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        assertEquals(output.getLastPathSegment(), input.getLastPathSegment());
    }

    @Test
    public void pickedPhotoGoesToTheCropWhenAsked() throws Exception {
        MainActivity activity = TestHost.startMain();
        TestHost.module(XZMineLogicManager.class).onClickMineInfoAlterView(new DynamicFromObject("1"), args -> { });

        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick targets the external images collection.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        Uri photo = Uri.fromFile(Pictures.image(new File(activity.getExternalFilesDir(null), "DCIM/a.jpg"), 800, 600));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));

        // The crop's own answer is as in cameraShotIsCroppedAndHandedToJs.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // With "1", the picked photo goes unchanged to UCrop as its input under
        // UCrop.REQUEST_CROP.
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(photo, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
    }

    @Test
    public void pickedPhotoIsCompressedByLuban() throws Exception {
        MainActivity activity = TestHost.startMain();

        File compressed = Pictures.pick(activity);

        File photo = new File(activity.getExternalFilesDir(null), "DCIM/photo.jpg");
        // The compressed file is written under the external cache's compress directory; it is
        // smaller than the photo and under 1600 pixels wide, while pendingUri still points at the
        // original.
        assertEquals(new File(activity.getExternalCacheDir(), "compress"), compressed.getParentFile());
        assertTrue(compressed.length() < photo.length());
        assertTrue(ImageIO.read(compressed).getWidth() < 1600);
        assertEquals(photo, new File(activity.pendingUri.getPath()));
    }

    @Test
    public void failedPicturesToastAndLeaveJsWaiting() throws Exception {
        MainActivity activity = TestHost.startMain();
        XZMineLogicManager module = TestHost.module(XZMineLogicManager.class);
        List<Object[]> done = new ArrayList<>();

        module.onClickMineInfoAlterView(new DynamicFromObject("2"), done::add);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // A null intent and an intent without data give differently numbered toasts.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, null);
        assertEquals("图片获取失败#1", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        assertEquals("图片获取失败#2", ShadowToast.getTextOfLatestToast());
        // No path to compress: the toast, and nothing is kept for the upload.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media")));
        assertEquals("上传失败, 请稍后再试", ShadowToast.getTextOfLatestToast());
        assertNull(activity.pendingUri);

        module.onClickMineInfoAlterView(new DynamicFromObject("1"), done::add);
        pick = shadowOf(activity).getNextStartedActivityForResult();
        Uri photo = Uri.fromFile(Pictures.image(new File(activity.getExternalFilesDir(null), "DCIM/a.jpg"), 80, 60));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // UCrop's RESULT_ERROR carries its error in EXTRA_ERROR; the module toasts a crop failure
        // and keeps no picture.
        shadowOf(activity).receiveResult(crop.intent, UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, new IllegalStateException("bad picture")));
        assertEquals("图片裁剪失败", ShadowToast.getTextOfLatestToast());


        // Denied results are answered by MainActivity with toasts, one for the camera code and one
        // for the image-pick code, without reaching JS.
        activity.onRequestPermissionsResult(MainActivity.REQUEST_PERMISSION_CAMERA,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("无照相权限, 无法拍照", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(MainActivity.REQUEST_PERMISSION_PICK_IMAGE,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("权限不足无法选择照片", ShadowToast.getTextOfLatestToast());
        // With storage removed, choice "0" toasts before any camera intent is started.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        module.onClickMineInfoAlterView(new DynamicFromObject("0"), done::add);
        assertEquals("请确认已经插入SD卡", ShadowToast.getTextOfLatestToast());

        // None of these failures calls the callback or leaves a compressed file behind.
        assertTrue(done.isEmpty());
        assertNull(activity.compressedFile);
    }

    @Test
    public void uploadsTheAvatarWithTheCredentialsJsGives() throws Exception {
        MainActivity activity = TestHost.startMain();
        // continueUploadAvatar uploads the compressed file kept by Pictures.pick, under a key
        // built from userId, then clears compressedFile.
        File compressed = Pictures.pick(activity);
        List<Object[]> uploaded = new ArrayList<>();

        TestHost.module(XZMineLogicManager.class).continueUploadAvatar(Pictures.ossParams(
                TestHost.apiData("user/getossvoucher", "token-user-1001"), "userId", "1001"), uploaded::add);

        TestHost.idleUntil(() -> !uploaded.isEmpty());
        String key = Pictures.key(uploaded.get(0)[0]);
        // The key's date pattern is one of the code's hidden strings (blank).
        assertTrue(key, key.matches("avatar/_1001_\\d{4}\\.jpg"));
        assertArrayEquals(Files.readAllBytes(compressed.toPath()), TestHost.backend().getObject(Pictures.BUCKET, key));
        assertNull(activity.compressedFile);
    }

    @Test
    public void avatarUploadFailuresToast() throws Exception {
        MainActivity activity = TestHost.startMain();
        XZMineLogicManager module = TestHost.module(XZMineLogicManager.class);
        List<Object[]> uploaded = new ArrayList<>();

        Pictures.pick(activity);
        // A success false from JS drops the picked picture, so the next call with rejected
        // credentials toasts at once because nothing is left to upload.
        module.continueUploadAvatar(JavaOnlyMap.of("success", false), uploaded::add);
        assertNull(activity.compressedFile);
        module.continueUploadAvatar(Pictures.ossParams(Pictures.foreignCredentials(), "userId", "1001"), uploaded::add);
        assertEquals("头像上传失败, 请稍后再试", ShadowToast.getTextOfLatestToast());

        Pictures.pick(activity);
        ShadowToast.reset();
        // After a fresh pick, rejected credentials fail asynchronously, so the toast is awaited
        // and the callback stays uncalled.
        module.continueUploadAvatar(Pictures.ossParams(Pictures.foreignCredentials(), "userId", "1001"), uploaded::add);
        TestHost.idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("头像上传失败, 请稍后再试", ShadowToast.getTextOfLatestToast());
        assertTrue(uploaded.isEmpty());
    }

    @Test
    public void clearsTheCacheAndTellsJsItsSize() throws Exception {
        MainActivity activity = TestHost.startMain();
        XZMineLogicManager module = TestHost.module(XZMineLogicManager.class);
        File cached = new File(activity.getCacheDir(), "images/a.bin");
        cached.getParentFile().mkdirs();
        // 3 * 1024 * 1024 bytes read back as "3.00MB", so the size is the byte count divided by
        // 1024 twice, shown with two decimals.
        Files.write(cached.toPath(), new byte[3 * 1024 * 1024]);
        List<Object[]> sizes = new ArrayList<>();

        module.getCache(sizes::add);
        // Button 1 clears the cache and emits kSetViewCacheEvent with the new size; that event and
        // the next getCache both report 0.00MB.
        module.onClickSetViewButton(1);
        module.getCache(sizes::add);

        assertEquals("3.00MB", sizes.get(0)[0]);
        assertFalse(cached.exists());
        assertEquals(List.of("0.00MB"), TestHost.events("kSetViewCacheEvent"));
        assertEquals("0.00MB", sizes.get(1)[0]);
    }
}
