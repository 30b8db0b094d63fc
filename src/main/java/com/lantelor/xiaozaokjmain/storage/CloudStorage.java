/*
 * Holds one process-wide StorageApi, an OssStorageApi created when the class is first loaded.
 */
package com.lantelor.xiaozaokjmain.storage;

import com.lantelor.xiaozaokjmain.storage.api.StorageApi;
import com.lantelor.xiaozaokjmain.storage.api.oss.OssStorageApi;

public class CloudStorage {
    public static final StorageApi storageApi = new OssStorageApi();
}
