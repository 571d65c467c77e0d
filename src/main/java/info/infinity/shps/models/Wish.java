/*
 * Holds a greeting's visibility flag, picture URL and text as public fields, with getters for
 * each.
 */
package info.infinity.shps.models;

public class Wish {

    /**
     * isShowing is a String, not a boolean, so callers compare it as text.
     */
    public String isShowing, wishPicUrl, wishText;

    public Wish() {
    }

    public Wish(String isShowing, String wishPicUrl, String wishText) {
        this.isShowing = isShowing;
        this.wishPicUrl = wishPicUrl;
        this.wishText = wishText;
    }

    public String getIsShowing() {
        return isShowing;
    }

    public String getWishPicUrl() {
        return wishPicUrl;
    }

    public String getWishText() {
        return wishText;
    }
}
