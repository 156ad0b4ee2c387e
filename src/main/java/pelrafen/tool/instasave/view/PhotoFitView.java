/*
 * Sizes an ImageView so that its height follows its drawable's aspect ratio at the width it is
 * offered.
 */
package pelrafen.tool.instasave.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class PhotoFitView extends ImageView {

    public PhotoFitView(Context context) {
        super(context);
    }

    public PhotoFitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoFitView(Context context, AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if(d!=null){
            // Fill the given width and keep the drawable's aspect ratio
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // Scales the drawable's intrinsic height by the width ratio and rounds up. For
            // example, width 1080 with a 600x400 drawable gives 720, and 600x333 gives 599.4,
            // which becomes 600.
            int height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth());
            setMeasuredDimension(width, height);
        }
        else{
            // With no drawable set, the normal ImageView measuring is used instead.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
