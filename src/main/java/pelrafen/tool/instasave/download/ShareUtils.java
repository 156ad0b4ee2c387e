/*
 * Builds and shares images. applyWatermark stamps a watermark in the bottom-left corner of a copy,
 * and getViewDrawingCache captures a view as a bitmap. The share methods store a bitmap where
 * other apps can read it and send an ACTION_SEND intent. shareImage records its MediaStore URI in
 * the static lastShareUri and opens a chooser. shareImageAndDelete targets the Instagram package
 * directly and removes its copy five seconds later.
 */
package pelrafen.tool.instasave.download;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

public class ShareUtils {

    /**
     * Set by shareImage to the MediaStore URI of the image it inserted; shareImageAndDelete leaves
     * it unchanged.
     */
    public static Uri lastShareUri;

    /**
     * Returns a new mutable ARGB_8888 copy with the watermark at the left edge, flush with the
     * bottom. If the watermark height is strictly between minSize/16 and minSize/13, it is drawn
     * at its own size; otherwise it is scaled to minSize/15 high with its aspect ratio kept.
     * Example: a 1080x1350 image gives minSize 1080, so heights 68 to 82 are drawn unscaled. A
     * 200x40 watermark is scaled by 72/40 = 1.8 into the rectangle from 0,1278 to 360,1350.
     */
    public static Bitmap applyWatermark(Bitmap current, Bitmap watermark) {
        Bitmap watermarkedBitmap;
        Bitmap source = Bitmap.createBitmap(current);
        // Canvas needs a mutable bitmap, hence copy with mutable set to true.
        watermarkedBitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(watermarkedBitmap);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // calc minimum size
        final int minSize = Math.min(current.getHeight(), current.getWidth());

        int scaledMarginBottom = minSize / 15;
        boolean byPassScaling = watermark.getHeight() < minSize/13 && watermark.getHeight() > minSize/16;
        if (byPassScaling) {
            canvas.drawBitmap(watermark, 0, current.getHeight() - watermark.getHeight(), paint);
        } else {
            Rect dstRect = new Rect();
            float current2WatermarkRatio = 1.0f * scaledMarginBottom / (watermark.getHeight());
            dstRect.set(0, current.getHeight() - scaledMarginBottom, (int) (watermark.getWidth() * current2WatermarkRatio), current.getHeight());

            Rect srcRect = new Rect();
            srcRect.set(0, 0, watermark.getWidth(), watermark.getHeight());
            canvas.drawBitmap(watermark, srcRect, dstRect, paint);
        }

        return watermarkedBitmap;
    }


    /**
     * Returns the view's own cached bitmap rather than a copy, and leaves the drawing cache
     * enabled on the view.
     */
    public static Bitmap getViewDrawingCache(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        return view.getDrawingCache();
    }


    /**
     * context must be an Activity, because the chooser is started for a result with request code
     * 10003. Any failure, including a non-Activity context, is printed and nothing is shared. The
     * inserted image is not removed afterwards.
     */
    public static void shareImage(Context context,Bitmap icon,String title) {
        try{
            ContentResolver resolver = context.getContentResolver();
            String path= MediaStore.Images.Media.insertImage(resolver,icon,title,null);
            lastShareUri = Uri.parse(path);
            Intent intent=new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_STREAM, ShareUtils.lastShareUri);
            intent.setType("image/png");
            Intent chooserIntent = Intent.createChooser(intent,"Send to");

            ((Activity)context).startActivityForResult(chooserIntent, 10003);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Lollipop and later insert the bitmap into MediaStore, while older releases write a temporary
     * PNG through PhotoUtils and share its file URI. The intent is limited to the Instagram
     * package, so if that app is missing, startActivity throws and the error is printed.
     */
    public static void shareImageAndDelete(final Context context, Bitmap icon,String title) {
        try{
        	
        	
        	Uri uri = null;
        	
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
	            ContentResolver resolver = context.getContentResolver();
	            String path= MediaStore.Images.Media.insertImage(resolver,icon,title,null);
	            uri = Uri.parse(path);
        	} else {
                File file = PhotoUtils.saveTempPng(icon);
                uri = Uri.fromFile(file);
            }
        	
            Intent intent=new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/*");
            intent.setPackage(AppConstants.instagramPackage);
            context.startActivity(intent);
            
            final Uri finalUri = uri;
            // delete image after some time
            new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					try{
						context.getContentResolver().delete(finalUri, null, null);
					} catch(Exception e){}
				}
			}, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    

}
