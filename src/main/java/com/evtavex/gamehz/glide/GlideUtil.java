/*
 * Static helpers that start Glide image loads into an ImageView or a SimpleTarget, each tied to
 * the lifecycle of the passed Context through Glide.with. Most take a need_cache flag: false adds
 * skipMemoryCache(true) and DiskCacheStrategy.NONE so the image is fetched anew every time, while
 * true leaves Glide's default caching. Variants differ in an error drawable or in the shape
 * transformation applied before display.
 */
package com.evtavex.gamehz.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evtavex.gamehz.utils.DensityUtil;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class GlideUtil {

    /**
     * With need_cache true, a later call for the same uri can be served from Glide's memory or
     * disk cache.
     */
    public static void showNormalImage(Context context, String uri, ImageView imageView, boolean need_cache) {
        if (!need_cache) {
            Glide.with(context).load(uri).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);
        } else {
            Glide.with(context).load(uri).into(imageView);
        }
    }

    /**
     * errorInt is a drawable resource id that Glide shows in imageView when the load fails, in
     * both cache modes.
     */
    public static void showNormalImageWithError(Context context, String uri, ImageView imageView,int errorInt, boolean need_cache) {
        if (!need_cache) {
            Glide.with(context).load(uri).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .error(errorInt)
                    .into(imageView);
        } else {
            Glide.with(context).load(uri).error(errorInt).into(imageView);
        }
    }

    /**
     * Keeps the memory cache but writes nothing to disk, so once the image leaves memory it is
     * fetched again.
     */
    public static void showNormalImageOnlyMemoryCache(Context context, String uri, ImageView imageView) {
        Glide.with(context).load(uri).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
    }

    /**
     * A new GlideCircleTransform is built from context on each call and applied before the image
     * reaches imageView.
     */
    public static void showCircleImage(Context context, String url, ImageView imageView, boolean need_cache) {
        if (!need_cache) {
            Glide.with(context).load(url).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(new GlideCircleTransform(context))
                    .into(imageView);
        } else {
            Glide.with(context).load(url)
                    .transform(new GlideCircleTransform(context))
                    .into(imageView);
        }
    }
    public static void showCircleImage(Context context, int res, ImageView imageView, boolean need_cache) {
        if (!need_cache) {
            Glide.with(context).load(res).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(new GlideCircleTransform(context))
                    .into(imageView);
        } else {
            Glide.with(context).load(res)
                    .transform(new GlideCircleTransform(context))
                    .into(imageView);
        }
    }

    /**
     * Uses the single-argument GlideRoundCornerTransform constructor, so the corner size is
     * whatever that constructor sets.
     */
    public static void showRoundCornerImage(Context context, String uri, ImageView imageView, boolean need_cache) {
        if (!need_cache) {
            Glide.with(context).load(uri).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(new GlideRoundCornerTransform(context))
                    .into(imageView);
        } else {
            Glide.with(context).load(uri)
                    .transform(new GlideRoundCornerTransform(context))
                    .into(imageView);
        }
    }

    /**
     * round is handed to GlideRoundCornerTransform unchanged.
     */
    public static void showRoundCornerImage(Context context, String uri, ImageView imageView, int round, boolean need_cache) {
        if (!need_cache) {
            Glide.with(context).load(uri).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(new GlideRoundCornerTransform(context, round))
                    .into(imageView);
        } else {
            Glide.with(context).load(uri)
                    .transform(new GlideRoundCornerTransform(context, round))
                    .into(imageView);
        }
    }

    /**
     * The result goes to simpleTarget instead of a view, so the caller gets the loaded resource in
     * the target's callback and decides where to show it.
     */
    public static void setRoundCornerImageListener(Context context, String uri, int round, boolean need_cache,SimpleTarget simpleTarget) {
        if (!need_cache) {
            Glide.with(context).load(uri).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(new GlideRoundCornerTransform(context, round))
                    .into(simpleTarget);
        } else {
            Glide.with(context).load(uri)
                    .transform(new GlideRoundCornerTransform(context, round))
                    .into(simpleTarget);
        }
    }

    public static void showBottomCornerImage(Context context, String uri, ImageView imageView,int round, boolean need_cache) {
        // round passes through DensityUtil.dp2px before becoming the radius; margin 0 and
        // CornerType.BOTTOM round only the two bottom corners.
        RoundedCornersTransformation roundedCornersTransformation=new RoundedCornersTransformation(context, DensityUtil.dp2px(context,round),0, RoundedCornersTransformation.CornerType.BOTTOM);
        if (!need_cache) {
            // asBitmap decodes the source to a Bitmap, so a GIF shows as a still frame that the
            // transformation then works on.
            Glide.with(context).load(uri).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(roundedCornersTransformation)
                    .into(imageView);
        } else {
            Glide.with(context).load(uri).asBitmap()
                    .transform(roundedCornersTransformation)
                    .into(imageView);
        }
    }

}
