/*
 * Replaces DownloadManager.Request.setDestinationInExternalPublicDir for Robolectric. It resolves
 * dirType as a folder directly under external storage and creates that folder if it is missing. It
 * then records the destination through the inherited setDestinationFromBase, so the recorded path
 * is external storage, then dirType, then subPath.
 */
package com.midemex.loaderforinstagram;

import android.app.DownloadManager;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

/**
 * Robolectric's own shadow allows only the standard public folders, as SDK 29 does for apps that
 * target it. This app targets 22 with legacy storage, where the platform makes the folder under
 * external storage and saves there: this shadow does the same. (Robolectric's public directory
 * drops external storage for a name with a leading slash.)
 */
@Implements(DownloadManager.Request.class)
public class ShadowDownloadRequest extends ShadowDownloadManager.ShadowRequest {

    /**
     * The Request being shadowed; it is returned so chained builder calls keep working on the same
     * object.
     */
    @RealObject
    private DownloadManager.Request request;

    @Implementation
    @Override
    protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
        // dirType is used as a folder name; for example, "InstaDownloader" resolves to that folder
        // under external storage.
        File folder = new File(Environment.getExternalStorageDirectory(), dirType);
        // mkdirs runs only when the folder is missing, and if it cannot create the folder the call
        // throws rather than record a path that does not exist.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IllegalStateException("Unable to create directory: " + folder);
        }
        // subPath is relative to the folder, so "p0.jpg" ends up as InstaDownloader/p0.jpg.
        setDestinationFromBase(folder, subPath);
        return request;
    }
}
