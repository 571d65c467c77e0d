/*
 * Keeps the register in three SQLite tables and turns queries into the Entry objects and text
 * lines the attendance screen shows. Classrooms own students through classroom_id, and students
 * own marks through student_id. There are no foreign keys, so the delete methods remove dependent
 * rows themselves. Marks are keyed by student and date text, which lets a save replace a day's
 * marks and lets month queries match on a yyyy-MM prefix. List reads go through read(), which
 * expects four columns: id, name, scholar number and present.
 */
package info.infinity.shps.attendance.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The teacher's attendance register on the device: classrooms, their students, and one present or
 * absent mark per student and day (dates are kept as yyyy-MM-dd).
 */
public class DatabaseManager extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "attendance_taker";
    /**
     * Raising this runs onUpgrade, which drops all stored data.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * A classroom or a student row; present is the student's mark for the day that was asked for.
     */
    public static class Entry {
        public long id;
        public String name, scholarNumber;
        /**
         * Filled from the fourth column; always false for classrooms.
         */
        public boolean present;

        @Override
        public String toString() {
            // This is the text the list rows display; classrooms have a null scholar number and
            // show the bare name.
            return scholarNumber == null ? name : name + " (" + scholarNumber + ")";
        }
    }

    public DatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE classroom (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL)");
        db.execSQL("CREATE TABLE student (id INTEGER PRIMARY KEY AUTOINCREMENT, classroom_id INTEGER NOT NULL,"
                + " name TEXT NOT NULL, scholar_number TEXT NOT NULL)");
        // The composite key allows one mark per student per date, which the replace in
        // saveAttendance depends on.
        db.execSQL("CREATE TABLE attendance (student_id INTEGER NOT NULL, date TEXT NOT NULL,"
                + " present INTEGER NOT NULL, PRIMARY KEY (student_id, date))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards every classroom, student and mark, then recreates empty tables.
        db.execSQL("DROP TABLE IF EXISTS attendance");
        db.execSQL("DROP TABLE IF EXISTS student");
        db.execSQL("DROP TABLE IF EXISTS classroom");
        onCreate(db);
    }

    /**
     * Closes the database afterwards: FacultyModule counts with a manager of its own and drops it.
     */
    public int countClassrooms() {
        int count = (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "classroom");
        close();
        return count;
    }

    public void addClassroom(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        getWritableDatabase().insert("classroom", null, values);
    }

    public List<Entry> getClassrooms() {
        // NULL and 0 pad each row to read()'s four columns, giving a classroom no scholar number
        // and an absent mark.
        return read(getReadableDatabase().rawQuery("SELECT id, name, NULL, 0 FROM classroom ORDER BY name", null));
    }

    /**
     * Removes the classroom together with its students and their marks.
     */
    public void deleteClassroom(long classroomId) {
        String[] args = {String.valueOf(classroomId)};
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Marks go first because their subquery finds them through the student rows deleted
            // next; the transaction makes all three deletes succeed or roll back together.
            db.delete("attendance", "student_id IN (SELECT id FROM student WHERE classroom_id = ?)", args);
            db.delete("student", "classroom_id = ?", args);
            db.delete("classroom", "id = ?", args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void addStudent(long classroomId, String name, String scholarNumber) {
        ContentValues values = new ContentValues();
        values.put("classroom_id", classroomId);
        values.put("name", name);
        values.put("scholar_number", scholarNumber);
        getWritableDatabase().insert("student", null, values);
    }

    /**
     * The classroom's students with their mark for the date (absent when none is saved yet).
     */
    public List<Entry> getStudents(long classroomId, String date) {
        // The date test sits in the ON clause so that students with no mark that day still appear,
        // and IFNULL turns the missing mark into 0, meaning absent.
        return read(getReadableDatabase().rawQuery("SELECT s.id, s.name, s.scholar_number, IFNULL(a.present, 0)"
                        + " FROM student s LEFT JOIN attendance a ON a.student_id = s.id AND a.date = ?"
                        + " WHERE s.classroom_id = ? ORDER BY s.name",
                new String[]{date, String.valueOf(classroomId)}));
    }

    public void deleteStudent(long studentId) {
        String[] args = {String.valueOf(studentId)};
        // Marks are removed before the student so that none are left pointing at a missing id.
        getWritableDatabase().delete("attendance", "student_id = ?", args);
        getWritableDatabase().delete("student", "id = ?", args);
    }

    /**
     * Saves every student's mark for the date, replacing marks saved earlier for that date.
     */
    public void saveAttendance(String date, List<Entry> students) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Entry student : students) {
                ContentValues values = new ContentValues();
                values.put("student_id", student.id);
                values.put("date", date);
                values.put("present", student.present ? 1 : 0);
                // A second save for the same student and date replaces the earlier row instead of
                // failing on the key.
                db.insertWithOnConflict("attendance", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * One line per student of the classroom: days present out of days marked in the month
     * (yyyy-MM).
     */
    public List<String> getMonthSummary(long classroomId, String month) {
        List<String> lines = new ArrayList<>();
        // The pattern month-% matches every date in that month. COUNT(a.date) counts only joined
        // marks, so a student marked present twice and absent once gets SUM 2 and COUNT 3, giving
        // "present 2 of 3 days", while a student never marked gets 0 of 0.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT s.name, s.scholar_number, IFNULL(SUM(a.present), 0), COUNT(a.date)"
                        + " FROM student s LEFT JOIN attendance a ON a.student_id = s.id AND a.date LIKE ?"
                        + " WHERE s.classroom_id = ? GROUP BY s.id ORDER BY s.name",
                new String[]{month + "-%", String.valueOf(classroomId)});
        while (cursor.moveToNext()) {
            lines.add(cursor.getString(0) + " (" + cursor.getString(1) + ") : present "
                    + cursor.getInt(2) + " of " + cursor.getInt(3) + " days");
        }
        cursor.close();
        return lines;
    }

    /**
     * One line per classroom and day on which attendance was saved, newest day first.
     */
    public List<String> getHistory() {
        List<String> lines = new ArrayList<>();
        // The inner joins skip marks whose student or classroom no longer exists. Absent is the
        // row count minus the present ones, so 5 marks with 3 present gives 2 absent. Dates stored
        // as yyyy-MM-dd text sort in date order, so DESC puts the newest day first.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT a.date, c.name, SUM(a.present), COUNT(*) - SUM(a.present)"
                + " FROM attendance a JOIN student s ON s.id = a.student_id JOIN classroom c ON c.id = s.classroom_id"
                + " GROUP BY a.date, c.id ORDER BY a.date DESC, c.name", null);
        while (cursor.moveToNext()) {
            lines.add(cursor.getString(0) + "  " + cursor.getString(1) + " : "
                    + cursor.getInt(2) + " present, " + cursor.getInt(3) + " absent");
        }
        cursor.close();
        return lines;
    }

    private List<Entry> read(Cursor cursor) {
        List<Entry> entries = new ArrayList<>();
        while (cursor.moveToNext()) {
            Entry entry = new Entry();
            entry.id = cursor.getLong(0);
            entry.name = cursor.getString(1);
            entry.scholarNumber = cursor.getString(2);
            // Only a stored 1 counts as present.
            entry.present = cursor.getInt(3) == 1;
            entries.add(entry);
        }
        cursor.close();
        return entries;
    }
}
