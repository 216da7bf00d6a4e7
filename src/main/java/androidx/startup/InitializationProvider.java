/*
 * Uses the provider's creation, which Android runs as the app process starts, to trigger
 * AppInitializer discovery once. Every query, type, insert, update and delete request answers null
 * or zero, so the provider only acts as a start-up hook.
 */
package androidx.startup;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Runs the start-up initializers named in its manifest meta-data when the app starts. It serves
 * no data.
 */
public class InitializationProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        Context context = getContext();
        // getContext() is null only when the provider has no context attached; then nothing is
        // initialized, but creation is still reported as successful.
        if (context != null) {
            AppInitializer.getInstance(context).discoverAndInitialize();
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
