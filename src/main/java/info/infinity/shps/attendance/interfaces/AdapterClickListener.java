/*
 * Callback that receives the position of an item the user clicked.
 */
package info.infinity.shps.attendance.interfaces;

public interface AdapterClickListener {
    void OnItemClick(int itemPosition);
}
