/*
 * Holds one piece bitmap; recycle frees it when present.
 */
package learn.draw.free.piece;

import android.graphics.Bitmap;

public class Piece {
    public Bitmap bitmap = null;

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }
}
