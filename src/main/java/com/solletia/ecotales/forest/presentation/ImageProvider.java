package com.solletia.ecotales.forest.presentation;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.solletia.ecotales.forest.support.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

/**
 * A content provider that shares the privately stored score image with other apps via URIs of its
 * authority.
 */
public class ImageProvider extends ContentProvider {

    private static final String TAG = "ImageProvider";

    private UriMatcher uriMatcher;
    private static final int gnUriTypeImg = 1;

    /**
     * The authority we use to get to our images.
     */
    public static final String AUTHORITY =
            "com.solletia.ecotales.forest.imageprovider";

    /**
     * Initializes the content provider when it is created.
     */
    @Override
    public boolean onCreate() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Only img/<name> URIs match. Any other URI makes openFile throw and getType and
        // getStreamTypes return null.
        uriMatcher.addURI(AUTHORITY, "img/*", gnUriTypeImg);
        return true;
    }

    private File getImgFile(String isUriName) {

        File lrFile = null;

        if (!TextUtils.isEmpty(isUriName)) {

            String lsFilePath;

            // Every name beginning with "score" maps to the one score.jpg in the app's files
            // directory. Other names give null.
            if ( isUriName.startsWith("score") ) {

                lsFilePath = getContext().getFilesDir() + File.separator + "score.jpg";

                // Existence is not checked here. For a missing file, length() reports 0 and
                // ParcelFileDescriptor.open throws FileNotFoundException.
                lrFile = new File(lsFilePath);

                Log.d(TAG, "www getImgFile:" + isUriName + " size " + String.valueOf(lrFile.length()) );

            }

        }

        return lrFile;
    }

    /**
     * Opens the requested image read-only for sharing across apps.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {

        Log.i(TAG, "www openFile uri:" + uri + " mode: " + mode);

        // Determine the path requested in the URI

        final int match = uriMatcher.match(uri);

        switch (match) {

            case gnUriTypeImg:
                // The path is a path to an image
                ParcelFileDescriptor descriptor;

                File file = getImgFile(uri.getLastPathSegment());

                if (file != null) {

                    descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

                    if (descriptor == null) {
                        Log.d(TAG, "www returned null");
                    } else {
                        Log.d(TAG, "www returned image");
                    }

                } else {
                    // An unknown name inside a matching URI returns null rather than throwing as
                    // an unmatched URI does.
                    descriptor = null;
                    Log.d(TAG, "www returned null");
                }

                return descriptor;

            default:
                // The path is not to a known file
                Log.i(TAG, "www unsupported uri: '" + uri + "'.");
                throw new FileNotFoundException("Unsupported uri: " + uri.toString());
        }
    }

    /**
     * Updating is not supported; always returns 0.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Deleting is not supported; always returns 0.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Inserting is not supported; always returns null.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * Returns the MIME type of the content accessible through the given URI.
     */
    @Override
    public String getType(Uri uri) {

        switch (uriMatcher.match(uri)) {

            case gnUriTypeImg:
                return "image/jpeg";
            default:
                break;
        }

        return null;
    }

    /**
     * Returns a single row describing the requested image, or null if there is none.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Log.i(TAG, "www projection " + Arrays.toString(projection));

        // The URI is not matched here, so any last segment starting with "score" gets a row.
        File file = getImgFile(uri.getLastPathSegment());

        MatrixCursor cursor;

        if (file != null) {

            // DATE_TAKEN reports the query time, not the file's time.
            long lnTime = System.currentTimeMillis();

            // These columns are used only when the caller passes no projection.
            cursor = new MatrixCursor(projection != null ? projection : new String[]{
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.ORIENTATION,
                    MediaStore.Images.ImageColumns.MIME_TYPE,
                    MediaStore.Images.ImageColumns.DATE_TAKEN,
                    MediaStore.Images.ImageColumns.DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.SIZE});

            // each value goes to its column if the projection asks for it
            cursor.newRow()
                    .add(MediaStore.Images.ImageColumns._ID, uri.getLastPathSegment())
                    .add(MediaStore.Images.ImageColumns.DATA, file)
                    .add(MediaStore.Images.ImageColumns.ORIENTATION, 0)
                    .add(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg")
                    .add(MediaStore.Images.ImageColumns.DATE_TAKEN, lnTime)
                    .add(MediaStore.Images.ImageColumns.DISPLAY_NAME, "score.jpg")
                    .add(MediaStore.Images.ImageColumns.SIZE, file.length());

        } else {
            cursor = null;
        }

        return cursor;
    }

    @Override
    public String[] getStreamTypes(Uri uri, String mimetypeFilter) {

        // mimetypeFilter is only logged; matching URIs always report image/jpeg.
        Log.i(TAG, "www getStreamTypes getStreamTypes" + uri + " mimetypeFilter " + mimetypeFilter);

        switch (uriMatcher.match(uri)) {

            case gnUriTypeImg:
                return new String[]{"image/jpeg"};
            default:
                break;
        }

        return null;
    }

}
