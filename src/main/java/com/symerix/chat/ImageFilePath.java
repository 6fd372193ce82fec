/*
 * Resolves a picked image Uri to a file path by case. Document Uris from external storage or the
 * media provider are handled separately, other content Uris are read through their data column,
 * and file Uris return their path. Every other case gives null.
 */
package com.symerix.chat;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a picked image's Uri into a file path, or null when it cannot be resolved.
 */
public class ImageFilePath {

    public static String getPath(Context context, Uri uri) {
        if (context == null || uri == null)
            return null;

        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids look like "primary:DCIM/a.jpg" or "image:42".
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            // An id with no colon cannot be split into a type and a value, so it is not resolved.
            if (split.length < 2)
                return null;
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Only the primary volume is mapped: "primary:DCIM/a.jpg" becomes the external
                // storage directory plus "/DCIM/a.jpg". Any other volume gives null.
                return "primary".equalsIgnoreCase(split[0])
                        ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // For "image:42", the images table is queried for the row whose _ID is 42.
                // split[0] is not checked, so every media document id is looked up among images.
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme()))
            return getDataColumn(context, uri, null, null);
        if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // try-with-resources closes the cursor even when the column lookup throws. Only the first
        // row is read.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst())
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        } catch (IllegalArgumentException ignored) {
            // The provider has no data column.
        }
        // Reached when the query returns no cursor, no rows, or the provider has no data column.
        return null;
    }
}
