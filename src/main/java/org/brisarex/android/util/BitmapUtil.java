package org.brisarex.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public final class BitmapUtil {
    private BitmapUtil() {
    }

    /**
     * A new square bitmap holding the centre square of bitmap, scaled to the side and cut to a
     * circle (transparent outside). The side is min(width, height), or the bitmap's shorter side
     * when width or height is 0 or less. The source bitmap is left as it is.
     */
    public static Bitmap toRoundBitmap(Context context, Bitmap bitmap, int width, int height) {
        int srcSide = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int side = (width > 0 && height > 0) ? Math.min(width, height) : srcSide;
        Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - srcSide) / 2;
        int top = (bitmap.getHeight() - srcSide) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + srcSide, top + srcSide),
                new Rect(0, 0, side, side), paint);
        return out;
    }
}
