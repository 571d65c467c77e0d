package info.infinity.shps.teacher_sqlite_db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import info.infinity.shps.user_sqlite_db.SQLiteHandler;

/**
 * The signed-in teacher, kept in its own database file so that deleting it on logout never touches
 * the parent/student user.
 */
public class TeacherSQLiteHandler extends SQLiteHandler {

    public TeacherSQLiteHandler(Context context) {
        // Same table layout as SQLiteHandler, but in a separate file with the name given here.
        super(context, "shps_teacher_login");
    }

    public void deleteUsers() {
        SQLiteDatabase db = getWritableDatabase();
        // A null where clause deletes every row.
        db.delete(TABLE_USER, null, null);
        db.close();
    }
}
