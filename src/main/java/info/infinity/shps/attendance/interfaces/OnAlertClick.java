/*
 * Callback pair for the positive and negative choices of a dialog.
 */
package info.infinity.shps.attendance.interfaces;

public interface OnAlertClick {
    void OnPositive();
    void OnNegative();
}
