package com.beltario.zxhq.global;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.valravex.library.util.DisplayUtil;

/**
 * Image loading for the screens, adapters and dialogs, through Glide: each helper loads a URL (or,
 * for the guide, a drawable) in the shape its name says.
 */
public class AppConstant {

    /** Goods thumbnail cut to a circle. */
    public static void showHomeCircleImage(Context context, String url, ImageView view) {
        // A radius of 0 selects the circle cut, and a ring of 0 draws no border.
        Glide.with(context).load(url).transform(new ShapeTransform(context, 0, 0)).into(view);
    }

    /** Centre-cropped image with rounded corners; radius in dp. */
    public static void showRoundImage(Context context, String url, ImageView view, int radius) {
        // CenterCrop runs first, so the corners are rounded on the cropped bitmap.
        Glide.with(context).load(url)
                .transform(new CenterCrop(context), new ShapeTransform(context, DisplayUtil.dip2px(context, radius), 0)).into(view);
    }

    /** Image stretched to the view (fitXY) with rounded corners; radius in dp. */
    public static void showRoundXYImage(Context context, String url, ImageView view, int radius) {
        // The scale type is set before loading, so the view stretches whatever Glide delivers.
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(context).load(url).transform(new ShapeTransform(context, DisplayUtil.dip2px(context, radius), 0)).into(view);
    }

    /** Image stretched to the view (fitXY). */
    public static void showImageXY(Context context, String url, ImageView view) {
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        // dontTransform skips Glide's default fit, so FIT_XY stretches the whole picture.
        Glide.with(context).load(url).dontTransform().into(view);
    }

    /** Theme picture as it comes. */
    public static void showImageTheme(Context context, String url, ImageView view) {
        Glide.with(context).load(url).into(view);
    }

    /** Round avatar inside a white ring. */
    public static void showRingImage(Context context, String url, ImageView view) {
        // The 2dp ring is carved out of the image, not added around it.
        Glide.with(context).load(url).transform(new ShapeTransform(context, 0, DisplayUtil.dip2px(context, 2))).into(view);
    }

    /** Local drawable decoded at the given size and centre-cropped (guide pages). */
    public static void showBannerImage(Context context, int drawableRes, ImageView view, int width, int height) {
        // override decodes at width by height, whatever the size of the view.
        Glide.with(context).load(drawableRes).override(width, height).centerCrop().into(view);
    }

    /**
     * Radius 0 cuts a centred circle (with a white ring of the given width when ring > 0); any
     * other radius rounds the corners of the whole bitmap.
     */
    private static class ShapeTransform extends BitmapTransformation {
        /**
         * The radius is in pixels; the helpers convert it from dp before constructing.
         */
        private final float radius;
        private final float ring;

        ShapeTransform(Context context, float radius, float ring) {
            super(context);
            this.radius = radius;
            this.ring = ring;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            boolean circle = radius == 0;
            // A circle uses the shorter edge as its side; for example, 300x200 gives 200x200.
            int width = circle ? Math.min(source.getWidth(), source.getHeight()) : source.getWidth();
            int height = circle ? width : source.getHeight();
            // A bitmap from Glide's pool is reused when one of this size exists.
            Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            // This centres the source on the result: for 300x200 as a circle, the offset is (-50,
            // 0), keeping the middle 200 columns. Rounded corners give an offset of 0.
            matrix.setTranslate((width - source.getWidth()) / 2f, (height - source.getHeight()) / 2f);
            shader.setLocalMatrix(matrix);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(shader);
            Canvas canvas = new Canvas(result);
            if (circle) {
                float r = width / 2f;
                // The fill shrinks by the ring width. For example, width 200 and ring 6 give
                // r=100, and the fill radius is 94.
                canvas.drawCircle(r, r, r - ring, paint);
                if (ring > 0) {
                    Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
                    stroke.setStyle(Paint.Style.STROKE);
                    stroke.setStrokeWidth(ring);
                    stroke.setColor(Color.WHITE);
                    // The stroke is centred half a ring inside the edge, so with ring 6 it spans
                    // 94 to 100 and ends exactly at the border.
                    canvas.drawCircle(r, r, r - ring / 2f, stroke);
                }
            } else {
                // Rounded mode keeps the full source size and rounds its four corners.
                canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
            }
            return result;
        }

        @Override
        public String getId() {
            // The id carries radius and ring, so Glide caches each shape separately.
            return "AppConstant.ShapeTransform(" + radius + "," + ring + ")";
        }
    }
}
