/*
 * Callback with two overloads, one for a full day-month-year date and one for month and year only.
 */
package info.infinity.shps.attendance.interfaces;

public interface DateBackListener {
    void OnPress(int day, int month, int year);
    void OnPress(int month, int year);
}
