package vendor.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VendorDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "vendorpayment.db";
    /**
     * Raising this makes existing installs run onUpgrade, which ends by calling onCreate.
     */
    private static final int DATABASE_VERSION = 1;

    public VendorDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase _db) {

        // Tables that already exist, as when onUpgrade calls this, keep their rows.
        // All amounts and dates are stored as TEXT. Sums over them rely on SQLite converting the
        // stored strings to numbers.
        _db.execSQL("CREATE TABLE IF NOT EXISTS Vendors (ID INTEGER PRIMARY KEY AUTOINCREMENT "
                + ",acc_no TEXT "
                + ",vendor_name TEXT "
                + " )");
        // Create payment detail table
        _db.execSQL("CREATE TABLE IF NOT EXISTS PaymentDetail (ID INTEGER PRIMARY KEY AUTOINCREMENT "
                + ",Acc_no TEXT "
                + ",BillID TEXT "
                + ",FinYear TEXT "
                + ",BillType TEXT "
                + ",DDOCode TEXT "
                + ",GrossAmount TEXT "
                + ",NetAmount TEXT "
                + ",PaidOn TEXT "
                + ",PayeeCode TEXT "
                + ",Remarks TEXT "
                + ",Treasury TEXT "
                + " )");


        _db.execSQL("CREATE TABLE IF NOT EXISTS tbl_lastupdate (ID INTEGER PRIMARY KEY AUTOINCREMENT "
                + ",last_update TEXT "
                + " )");
    }

    @Override
    public void onDowngrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
        // A lower stored version is handled the same way as a higher one.
        onUpgrade(_db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
        _db.execSQL("DELETE FROM tbl_lastupdate");
        onCreate(_db);
    }

}
