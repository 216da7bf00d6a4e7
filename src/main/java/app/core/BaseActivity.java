/*
 * Gives every activity the database handles and the network helpers the screens share. onCreate
 * opens both handles on a VendorDbHelper, so the Vendors lookups only work after super.onCreate
 * has run. All lookups go through firstValue, which returns the first column of the first row, or
 * null. fetchUrl stores the reply status in httpStatus before readBody drains the body, so callers
 * should read httpStatus only after fetchUrl returns. The static helpers are reused by
 * BaseFragment.
 */
package app.core;

import adapters.ImageTextAdapter;

import android.app.Activity;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import vendor.data.SelectableItem;
import vendor.data.VendorDbHelper;

/**
 * Base of every activity: opens the app database and holds the service calls and the
 * Vendors lookups that the screens share.
 */
public class BaseActivity extends Activity {

    protected VendorDbHelper dbHelper;
    protected SQLiteDatabase readDb;
    protected SQLiteDatabase writeDb;
    /** Status of the last fetchUrl reply. */
    protected int httpStatus;

    protected CharSequence title;
    protected ActionBarDrawerToggle drawerToggle;
    protected String[] labels;
    protected TypedArray styledAttributes;
    protected DrawerLayout drawerLayout;
    protected ListView drawerList;
    protected ArrayList<SelectableItem> items;
    protected ImageTextAdapter navigationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHelper = new VendorDbHelper(this);
        readDb = dbHelper.getReadableDatabase();
        writeDb = dbHelper.getWritableDatabase();
    }

    protected boolean isDatabaseInstalled() {
        // Asks sqlite_master whether the table exists, so this works on a fresh database; the
        // other lookups query Vendors directly and need the table to be there.
        return count("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?", "Vendors") > 0;
    }

    protected int countVendors() {
        return count("SELECT count(*) FROM Vendors");
    }

    protected String getFirstAccountNo() {
        // Returns the account with the lowest ID, or null when Vendors has no rows.
        return firstValue("SELECT acc_no FROM Vendors ORDER BY ID LIMIT 1");
    }

    protected String getVendorName(String accNo) {
        return firstValue("SELECT vendor_name FROM Vendors WHERE acc_no = ?", accNo);
    }

    private int count(String sql, String... args) {
        String value = firstValue(sql, args);
        // A missing row counts as 0; a value that is not a number would make parseInt throw
        // NumberFormatException.
        return value == null ? 0 : Integer.parseInt(value);
    }

    private String firstValue(String sql, String... args) {
        // try-with-resources closes the cursor on every path. Only column 0 of the first row is
        // read; any further rows are ignored.
        try (Cursor cursor = readDb.rawQuery(sql, args)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    protected String fetchUrl(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // getResponseCode performs the request. The status is stored before the body is read, so
        // callers can check it once fetchUrl returns.
        httpStatus = connection.getResponseCode();
        return readBody(connection);
    }

    /** The reply body, read from the error stream when the status is an error. */
    public static String readBody(HttpURLConnection connection) throws IOException {
        // HttpURLConnection's getInputStream throws for status 400 and above, so those replies are
        // read from the error stream. That stream can be null, which gives an empty body.
        InputStream in = connection.getResponseCode() < 400
                ? connection.getInputStream() : connection.getErrorStream();
        if (in == null) {
            return "";
        }
        try (InputStream body = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream; the > 0 test also ends the loop on a zero-byte
            // read.
            for (int n; (n = body.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded as UTF-8 whatever charset the reply declares.
            return out.toString("UTF-8");
        } finally {
            // Releases the connection once the body has been read, or when reading it fails.
            connection.disconnect();
        }
    }

    /** The service's address is kept in the clear, so it is handed on as it is. */
    public static String decryptPayload(String payload) {
        return payload;
    }

    /** The time now, as the refresh label shows it. */
    public static String buildRefreshLabel() {
        // Day first, with a 24-hour clock, using the device's default time zone and locale.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(Calendar.getInstance().getTime());
    }
}
