/*
 * Uses the CaviarDreams.ttf asset as the typeface. The only constructor takes an AttributeSet,
 * which is the one a layout uses when it inflates the view.
 */
package info.infinity.shps.customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app's font (assets/CaviarDreams.ttf).
 */
public class MyTextView extends TextView {

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // isInEditMode is true in the layout editor's preview, so loading the font asset is
        // skipped there.
        if (!isInEditMode()) {
            setTypeface(Typeface.createFromAsset(context.getAssets(), "CaviarDreams.ttf"));
        }
    }
}
