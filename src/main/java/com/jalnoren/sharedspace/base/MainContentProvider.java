/*
 * Dispatches provider calls by the URI's last path segment. Query answers ping with an empty
 * one-column cursor and hands votel to SharedContentProvider, while insert on synchronized and
 * update on synchronizedall go to SynchronizedDataReceiver. Any other path gets null from query,
 * nothing from insert and 0 from update and delete. The class keeps no state of its own.
 */
package com.jalnoren.sharedspace.base;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.jalnoren.sharedspace.synchronizedlogic.SynchronizedDataReceiver;
import com.jalnoren.sharedspace.votel.SharedContentProvider;

/**
 * Describe:共享空间对兄弟应用开放的入口，authority 为 包名.base.maincontentprovider
 * ping：联通性检测；votel：选举查询；synchronized：接收同步数据；synchronizedall：转发同步
 */
public class MainContentProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Returning true reports a successful start; nothing is set up here, so calls can arrive
        // as soon as the provider exists.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getLastPathSegment();
        if ("ping".equals(path)) {
            // The cursor has a ping column and no rows; a non-null cursor with zero rows is the
            // whole reply.
            return new MatrixCursor(new String[]{"ping"});
        }
        if ("votel".equals(path)) {
            return SharedContentProvider.query(uri, projection, selection, selectionArgs, sortOrder);
        }
        // Unknown paths fall through to null, as does a URI with no path, where getLastPathSegment
        // returns null.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if ("synchronized".equals(uri.getLastPathSegment())) {
            SynchronizedDataReceiver.receiveSync(uri, values);
        }
        // The input URI is returned for every path, handled or not, so callers cannot tell from it
        // whether the data was taken.
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if ("synchronizedall".equals(uri.getLastPathSegment())) {
            SynchronizedDataReceiver.dispatchSync(uri, values, selection, selectionArgs);
        }
        // Returns 0 rows even after dispatching, so the count does not reflect the forwarded sync.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
