/*
 * Gives fragments the same database fields and network helpers as BaseActivity. Nothing here opens
 * the handles, so subclasses must set network, dbHelper, readDb and writeDb themselves before
 * using them. fetchUrl stores the status in httpStatus, then hands the body read to
 * BaseActivity.readBody. The other helpers forward to BaseActivity's static methods.
 */
package app.payment;

import android.app.Fragment;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import app.core.BaseActivity;
import vendor.data.NetworkChecker;
import vendor.data.VendorDbHelper;

/**
 * Base of the screens shown inside HomeActivity: the database handles that each opens, and the
 * service calls shared with BaseActivity.
 */
public class BaseFragment extends Fragment {

    protected NetworkChecker network;
    protected VendorDbHelper dbHelper;
    protected SQLiteDatabase readDb;
    protected SQLiteDatabase writeDb;
    /** Status of the last fetchUrl reply. */
    protected int httpStatus;

    protected String fetchUrl(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        httpStatus = connection.getResponseCode();
        return BaseActivity.readBody(connection);
    }

    protected String decryptPayload(String payload) {
        return BaseActivity.decryptPayload(payload);
    }

    protected String buildRefreshLabel() {
        return BaseActivity.buildRefreshLabel();
    }

    /** The label of the last refresh, empty when there is none. */
    protected String getLastUpdate() {
        // The row with the highest ID wins when there are several. An empty table gives an empty
        // string rather than null.
        try (Cursor cursor = readDb.rawQuery("SELECT last_update FROM tbl_lastupdate ORDER BY ID DESC LIMIT 1", null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        }
    }
}
