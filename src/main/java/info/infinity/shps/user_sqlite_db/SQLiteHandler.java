/*
 * Stores email and password rows in a single table, "user", in a SQLite file. The public
 * constructor uses the student database name, and the protected one lets subclasses such as
 * TeacherSQLiteHandler use the same schema in a different file. addUser opens, writes and closes
 * the database on every call.
 */
package info.infinity.shps.user_sqlite_db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The signed-in parent/student user, kept in its own database file so that a teacher's logout never
 * touches it.
 */
public class SQLiteHandler extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "shps_student_login";
    private static final String KEY_ID = "id";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PASSWORD = "password";

    protected static final String TABLE_USER = "user";

    public SQLiteHandler(Context context) {
        this(context, DATABASE_NAME);
    }

    protected SQLiteHandler(Context context, String databaseName) {
        super(context, databaseName, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Email is UNIQUE, so adding the same email a second time causes the conflict that addUser
        // resolves.
        db.execSQL("CREATE TABLE " + TABLE_USER + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_EMAIL + " TEXT UNIQUE," + KEY_PASSWORD + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising the version drops the table, so any stored user is lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        onCreate(db);
    }

    public void addUser(String email, String password) {
        ContentValues values = new ContentValues();
        values.put(KEY_EMAIL, email);
        values.put(KEY_PASSWORD, password);
        SQLiteDatabase db = getWritableDatabase();
        // On a duplicate email, REPLACE deletes the old row and inserts a new one with a fresh id
        // and the new password.
        db.insertWithOnConflict(TABLE_USER, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }
}
