/*
 * A Glide bitmap transformation that first centre-crops the source to the requested size, then
 * paints the crop through a shader into a rounded rectangle of the same size.
 */
package com.evtavex.gamehz.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.evtavex.gamehz.utils.DensityUtil;

/**
 * Crops the image to the target's size (centre) and rounds its corners: 5 dp, or the dp given.
 */
public class GlideRoundCornerTransform extends BitmapTransformation {

    /**
     * Corner radius in pixels, converted from dp once in the constructor.
     */
    private int radius;

    public GlideRoundCornerTransform(Context context) {
        // Example: 5 dp at density 3 gives 15 px, since 5*3+0.5 = 15.5 is truncated.
        this(context, 5);
    }

    public GlideRoundCornerTransform(Context context, int dp) {
        super(context);
        radius = DensityUtil.dp2px(context, dp);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // A pooled bitmap of the target size is offered to centerCrop for reuse; the crop, and so
        // the result, take the size centerCrop gives back.
        Bitmap cropped = TransformationUtils.centerCrop(pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888),
                toTransform, outWidth, outHeight);
        Bitmap result = pool.get(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader and the rectangle share origin and size, so the crop maps pixel for pixel and
        // only the corners are cut away.
        paint.setShader(new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(result).drawRoundRect(new RectF(0, 0, cropped.getWidth(), cropped.getHeight()), radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        return getClass().getName() + radius;
    }
}
