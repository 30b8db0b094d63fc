/*
 * Builds the inputs that picture and upload tests feed the bridge, and reads the outputs back.
 * Seeded-noise images written to disk serve as camera or gallery photos. A shadow activity result
 * then delivers one to XZMineLogicManager's pick flow. The OSS argument map and the object-key
 * parsing both hinge on the BUCKET constant. Nothing here holds state: every helper works only on
 * the activity, file or JSON it is given.
 */
package com.lantelor.xiaozaokjmain.rn.ji;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.DynamicFromObject;
import com.facebook.react.bridge.JavaOnlyMap;
import com.google.gson.JsonObject;
import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.TestHost;

import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

/** What the picture and upload tests share: photos as a camera or gallery leaves them, a picked picture, OSS arguments as JS gives them. */
final class Pictures {
    /** config.json's ossBucketName. */
    static final String BUCKET = "app-uploads";

    private Pictures() {
    }

    /** A noisy picture (hard to compress) of this size, as JPEG or PNG by the file's extension. */
    static File image(File file, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // A fixed seed gives the same pixels on every run, so the results of compression are
        // reproducible.
        Random random = new Random(1);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // nextInt(0xFFFFFF) yields 0 to 0xFFFFFE, which fills the 24 RGB bits with random
                // colour.
                image.setRGB(x, y, random.nextInt(0xFFFFFF));
            }
        }
        // mkdirs creates any missing parent folders, and its boolean result is ignored.
        file.getParentFile().mkdirs();
        // Any name not ending in .png is written as JPEG.
        ImageIO.write(image, file.getName().endsWith(".png") ? "png" : "jpg", file);
        return file;
    }

    /** JS onClickMineInfoAlterView("2") with a gallery photo picked: the file Luban made of it. */
    static File pick(MainActivity activity) throws Exception {
        List<Object[]> picked = new ArrayList<>();
        // The module's callback fills picked, which the wait below polls.
        TestHost.module(XZMineLogicManager.class).onClickMineInfoAlterView(new DynamicFromObject("2"), picked::add);
        // The module started an activity for result; the test takes that request so it can answer
        // it.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // A 1600 by 1200 photo under the app's external files folder, written before the result is
        // delivered.
        File photo = image(new File(activity.getExternalFilesDir(null), "DCIM/photo.jpg"), 1600, 1200);
        // Answers the pick with RESULT_OK and a file URI, as a gallery app would.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Exactly one callback answer is expected. Only after it arrives is the compressed file
        // read from the activity's field.
        TestHost.idleUntil(() -> !picked.isEmpty());
        assertEquals(1, picked.size());
        return activity.compressedFile;
    }

    /** A document as a document picker hands it over: a content URI of another app's provider. */
    static Uri document(Activity activity, byte[] content) {
        // The URI ends with the content length, so documents of equal length share a URI.
        // registerInputStream makes the shadow resolver serve these bytes for it.
        Uri uri = Uri.parse("content://com.android.providers.downloads.documents/document/" + content.length);
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content));
        return uri;
    }

    /** The upload arguments JS gives: success, the bucket, these credentials, then the rest. */
    static JavaOnlyMap ossParams(JsonObject credentials, Object... rest) {
        // The fixed pairs come first: success, the bucket, then the three credential fields. rest
        // must alternate keys and values, since JavaOnlyMap.of reads the array that way.
        List<Object> pairs = new ArrayList<>(Arrays.asList("success", true, "ossBucketName", BUCKET,
                "accessKeyId", credentials.get("accessKeyId").getAsString(),
                "accessKeySecret", credentials.get("accessKeySecret").getAsString(),
                "securityToken", credentials.get("securityToken").getAsString()));
        pairs.addAll(Arrays.asList(rest));
        return JavaOnlyMap.of(pairs.toArray());
    }

    /** Credentials the backend never issued. */
    static JsonObject foreignCredentials() {
        JsonObject credentials = new JsonObject();
        credentials.addProperty("accessKeyId", "STS.unknown");
        credentials.addProperty("accessKeySecret", "secret");
        credentials.addProperty("securityToken", "token");
        return credentials;
    }

    /** The object key of an OSS URL of the bucket. */
    static String key(Object url) {
        String text = (String) url;
        // Skips past the bucket name and the two slashes around it. For a URL ending in
        // /app-uploads/a/b.jpg, the key is a/b.jpg.
        return text.substring(text.indexOf("/" + BUCKET + "/") + BUCKET.length() + 2);
    }
}
