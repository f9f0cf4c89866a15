package learn.draw.free.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ImageView;

import org.greenrobot.eventbus.EventBus;

import learn.draw.free.event.FinishModel;
import learn.draw.free.event.IndexHolder;

/**
 * Draws the puzzle board: the picture as a faint guide, and each placed piece at full strength.
 * Drop points are screen coordinates, compared with the board view's place on screen.
 */
public class TileDrawer {
    private final int level;
    private boolean[] placed;
    private int placedCount;
    private ImageView dish;
    private Bitmap picture;
    private Bitmap board;

    public TileDrawer(int level) {
        this.level = level;
        placed = new boolean[level * level];
    }

    /**
     * A mask for a piece outline; the placeholder is one opaque square for every shape type.
     */
    public static Bitmap getShapeBitmap(int shapeType) {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        return bitmap;
    }

    /**
     * Shows the picture faintly on the board view, at the size of its layout params.
     */
    public void drawBoard(Bitmap bitmap, ImageView dish) {
        this.dish = dish;
        int width = dish.getLayoutParams().width;
        int height = dish.getLayoutParams().height;
        picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(picture).drawBitmap(bitmap, null, new Rect(0, 0, width, height), null);
        board = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAlpha(80);
        new Canvas(board).drawBitmap(picture, 0, 0, paint);
        dish.setImageBitmap(board);
    }

    /**
     * Places piece index when the screen point (x, y) lies in its own cell of the board.
     */
    public void judge(float x, float y, int index) {
        int[] location = new int[2];
        dish.getLocationOnScreen(location);
        int col = (int) Math.floor((x - location[0]) * level / dish.getWidth());
        int row = (int) Math.floor((y - location[1]) * level / dish.getHeight());
        if (col < 0 || col >= level || row * level + col != index || placed[index]) {
            return;
        }
        placed[index] = true;
        placedCount++;
        Rect cell = new Rect(col * board.getWidth() / level, row * board.getHeight() / level,
                (col + 1) * board.getWidth() / level, (row + 1) * board.getHeight() / level);
        new Canvas(board).drawBitmap(picture, cell, cell, null);
        dish.invalidate();
        EventBus.getDefault().post(new IndexHolder(index));
        if (placedCount == level * level) {
            EventBus.getDefault().post(new FinishModel());
        }
    }

    /**
     * Frees the full-strength picture; the board bitmap stays with its view.
     */
    public void release() {
        if (picture != null) {
            picture.recycle();
        }
    }
}
