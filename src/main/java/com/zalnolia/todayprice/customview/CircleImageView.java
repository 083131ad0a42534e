/*
 * Draws the view's image as a disc: onDraw turns the current drawable into a bitmap, scales and
 * centres it with a shader matrix, and fills a circle with that shader. With no drawable, a
 * zero-sized view or an empty bitmap it falls back to ImageView's own drawing.
 */
package com.zalnolia.todayprice.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: 把图片缩放铺满控件 (居中裁剪), 画成半径为 min(宽, 高)/2 的圆.
 */
public class CircleImageView extends ImageView {

    /**
     * Reused on every draw; only its shader is replaced.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mShaderMatrix = new Matrix();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        Bitmap bitmap = getBitmap(getDrawable(), w, h);
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        // 按较大的比例缩放, 让图片盖满控件后居中
        float scale = Math.max((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        mShaderMatrix.setScale(scale, scale);
        // For a 100x100 view and a 200x100 bitmap: scale = max(0.5, 1) = 1 and the offset is (-50,
        // 0), so the middle 100 pixels fill the view and the circle has radius 50.
        mShaderMatrix.postTranslate((w - bitmap.getWidth() * scale) / 2f, (h - bitmap.getHeight() * scale) / 2f);
        // CLAMP only matters at the bitmap edges, which the covering scale keeps outside the view.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(mShaderMatrix);
        mPaint.setShader(shader);
        canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, mPaint);
    }

    /** BitmapDrawable 直接取位图, 其他 Drawable 画到一张新位图上. */
    private static Bitmap getBitmap(Drawable drawable, int w, int h) {
        if (drawable == null || w <= 0 || h <= 0) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1 and are drawn at the view's size instead.
        int bw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : w;
        int bh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : h;
        Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        Rect oldBounds = new Rect(drawable.getBounds());
        drawable.setBounds(0, 0, bw, bh);
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(oldBounds);
        return bitmap;
    }
}
