/*
 * Exercises the OSS upload path under Robolectric with a test backend. Each test starts the main
 * activity, optionally saves an access token through the JS-facing module, and then calls
 * uploadWithToken on the shared CloudStorage.storageApi. It idles the looper until the callback
 * has recorded an answer. The into helper turns the callback's two outcomes into list entries, so
 * a test can compare the whole sequence of answers at once. startMain must come before
 * TestHost.module, because the module is looked up in the running app.
 */
package com.lantelor.xiaozaokjmain.storage.api.oss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.DynamicFromObject;
import com.google.gson.internal.LinkedTreeMap;
import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.TestHost;
import com.lantelor.xiaozaokjmain.rn.ji.XZCommonManager;
import com.lantelor.xiaozaokjmain.storage.CloudStorage;
import com.lantelor.xiaozaokjmain.storage.api.StorageApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OssStorageApiTest {

    /** Records the upload's answers: the URL, or "failure". */
    private static StorageApi.UploadCallback into(List<String> answers) {
        // Success adds the file URL and failure adds the literal "failure", in call order, so the
        // list reads as a history of every answer the upload gave.
        return new StorageApi.UploadCallback() {
            @Override
            public void onSuccess(String fileUrl) {
                answers.add(fileUrl);
            }

            @Override
            public void onFailure() {
                answers.add("failure");
            }
        };
    }

    @Test
    public void uploadWithTokenTakesCredentialsFromTheBackend() throws Exception {
        MainActivity activity = TestHost.startMain();
        // Saving a token before the upload is what lets the token request reach the backend and
        // get back OSS credentials; the second test skips this step and fails.
        TestHost.module(XZCommonManager.class).saveAccessToken(new DynamicFromObject("token-user-1002"));
        byte[] bytes = "notes of user 1002".getBytes();
        List<String> answers = new ArrayList<>();

        CloudStorage.storageApi.uploadWithToken(activity, "app-uploads", "notes/1002.txt", bytes, into(answers));

        // The upload finishes asynchronously, so the test pumps the looper until the first answer
        // arrives instead of asserting straight away.
        TestHost.idleUntil(() -> !answers.isEmpty());
        // The expected URL is derived from the test backend's base URL by replacing its
        // "/appapi2/v2_5/" segment with "/app-uploads/notes/1002.txt", which is the bucket
        // followed by the key given to the upload.
        assertEquals(TestHost.backend().baseUrl().replace("/appapi2/v2_5/", "/app-uploads/notes/1002.txt"), answers.get(0));
        assertArrayEquals(bytes, TestHost.backend().getObject("app-uploads", "notes/1002.txt"));
    }

    @Test
    public void uploadWithTokenFailsWithoutSignIn() throws Exception {
        MainActivity activity = TestHost.startMain();
        List<String> answers = new ArrayList<>();

        // No token was saved in this test, so the same call has to end in a failure answer rather
        // than a URL.
        CloudStorage.storageApi.uploadWithToken(activity, "app-uploads", "notes/anonymous.txt", new byte[]{1}, into(answers));

        TestHost.idleUntil(() -> !answers.isEmpty());
        assertEquals(List.of("failure"), answers);

        // A token answer without the credentials fails the upload too.
        new CredentialThread(new TokenRequestCallback(new OssStorageApi(), activity, "k", "b", new byte[]{1},
                into(answers)), new LinkedTreeMap<>()).start();
        // The list already holds the first "failure", so the wait is for a second entry, which the
        // credential thread triggers when it is fed an empty LinkedTreeMap.
        TestHost.idleUntil(() -> answers.size() > 1);
        assertEquals(List.of("failure", "failure"), answers);
    }
}
