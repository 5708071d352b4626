package com.valnono.health.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.valnono.health.utils.photo.ImagePicker;

import java.io.File;

/**
 * Uri to file path. The MediaStore DATA lookup is the one GetPhotoActivity.getRealPathFromURI
 * does (that method is package-private to the activity, so it can't be called from here).
 */
public class PathUtils {

    /**
     * Path of a picked image: file:// gives its path; content:// (a gallery, or the media
     * documents provider) is looked up in MediaStore. Null when no path is found.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Uri queryUri = uri;
        String selection = null;
        String[] selectionArgs = null;
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // document id "image:123" -> MediaStore row 123
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            selection = MediaStore.Images.Media._ID + "=?";
            selectionArgs = new String[]{split[1]};
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(queryUri, projection, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Path of the photo the camera wrote to ImagePicker's output. The output file ImagePicker
     * prepared is the reliable answer (a FileProvider content:// Uri doesn't carry the path);
     * without it the Uri itself is resolved as in getPathFromUri.
     */
    public static String getPathFromCameraUri(Context context, Uri uri) {
        File photoFile = ImagePicker.getInstance().getPhotoFile();
        if (photoFile != null) {
            return photoFile.getAbsolutePath();
        }
        return getPathFromUri(context, uri);
    }
}
