/*
 * Draws finger strokes over the ImageView's picture and can export the combined result. Each
 * ACTION_DOWN starts a new Path with its own Paint, built from the colour current at that moment,
 * and later MOVE events extend that path. onDraw paints every stored stroke after the image.
 * toBitmap renders the whole view, strokes included, into a new bitmap.
 */
package learn.draw.free.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A picture that a finger paints over. Each touch draws a path in the colour chosen at its start,
 * on top of the picture.
 */
public class PaintView extends ImageView {
    /**
     * Insertion order is drawing order, so later strokes cover earlier ones.
     */
    private final Map<Path, Paint> strokes = new LinkedHashMap<>();
    private Path currentPath;
    private int color = Color.BLACK;

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Returns the picture with its strokes, at the size of the view.
     */
    public Bitmap toBitmap() {
        // Needs a laid-out view: with a width or height of 0, createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new Paint for each stroke means a later setColor changes only strokes begun
                // afterwards.
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(color);
                paint.setStyle(Paint.Style.STROKE);
                // 8 dp converted to pixels, e.g. 16 px at density 2.
                paint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                currentPath = new Path();
                currentPath.moveTo(event.getX(), event.getY());
                strokes.put(currentPath, paint);
                break;
            case MotionEvent.ACTION_MOVE:
                currentPath.lineTo(event.getX(), event.getY());
                break;
        }
        // Redraws after every event, UP included, though UP adds no point; returning true keeps
        // the gesture's later events coming to this view.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The picture is drawn first, so the strokes lie on top.
        super.onDraw(canvas);
        for (Map.Entry<Path, Paint> stroke : strokes.entrySet()) {
            canvas.drawPath(stroke.getKey(), stroke.getValue());
        }
    }
}
