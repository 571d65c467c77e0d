/*
 * Callback carrying both the clicked item's position and the chosen menu id.
 */
package info.infinity.shps.attendance.interfaces;

public interface PopupClickListener {
    void OnPopupClick(int itemPosition, int menuId);
}
