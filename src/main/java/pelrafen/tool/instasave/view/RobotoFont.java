/*
 * Loads the Roboto-Medium asset on the first call and caches it in a static field, which later
 * calls return.
 */
package pelrafen.tool.instasave.view;

import android.content.Context;
import android.graphics.Typeface;

public class RobotoFont {
    public static Typeface typeface;

    public static Typeface getTypeface(Context context) {
        if(typeface != null) {
            return typeface;
        } else {
            typeface = Typeface.createFromAsset(context.getAssets(), "font/Roboto-Medium.ttf");
            return typeface;
        }
    }
}
