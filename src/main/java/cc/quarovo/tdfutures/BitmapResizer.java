package cc.quarovo.tdfutures;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class BitmapResizer {

    /**
     * Decodes a drawable and scales it so that its longer side is size pixels, keeping its
     * aspect ratio. A drawable that is no bitmap file (an xml shape) is drawn into a size x size
     * bitmap. Never returns null.
     */
    public static Bitmap decodeImage(Resources res, int resId, int size) {
        Bitmap src = BitmapFactory.decodeResource(res, resId);
        if (src == null) {
            Drawable drawable = res.getDrawable(resId, null);
            Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, size, size);
            drawable.draw(new Canvas(out));
            return out;
        }

        int width = src.getWidth();
        int height = src.getHeight();
        float scale = (float) size / Math.max(width, height);
        int newWidth = Math.max(1, Math.round(width * scale));
        int newHeight = Math.max(1, Math.round(height * scale));
        if (newWidth == width && newHeight == height) {
            return src;
        }
        return Bitmap.createScaledBitmap(src, newWidth, newHeight, true);
    }
}
