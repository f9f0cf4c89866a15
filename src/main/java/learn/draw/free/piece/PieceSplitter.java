/*
 * Cuts a w×h picture into rank×rank shaped pieces in row-major order. For each cell, a mask picked
 * by the cell's place on the board edge is drawn into a cell-sized bitmap. The overlapping picture
 * region is then drawn over it with SRC_IN, so picture colours survive only where the mask is
 * opaque.
 */
package learn.draw.free.piece;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.ArrayList;
import java.util.List;

import learn.draw.free.util.TileDrawer;

public class PieceSplitter {
    public static List<Piece> split(Bitmap src, int rank, int w, int h) {
        List<Piece> pieces = new ArrayList<>(rank * rank);
        float pieceWidth = w * 1f / rank;
        float pieceHeight = h * 1f / rank;
        Paint paint;
        Canvas canvas = null;
        int shapeType;
        Matrix matrix = new Matrix();
        float scale = 0.25f;
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        for (int i = 0; i < rank; i++) {
            for (int j = 0; j < rank; j++) {
                // outline shape: 5/1/6 top row, 7/2/8 bottom row, 3/4 left/right edge, 0 inside
                if (i == 0) {
                    if (j == 0) {
                        shapeType = 5;
                    } else if (j == rank - 1) {
                        shapeType = 6;
                    } else {
                        shapeType = 1;
                    }
                } else if (i == rank - 1) {
                    if (j == 0) {
                        shapeType = 7;
                    } else if (j == rank - 1) {
                        shapeType = 8;
                    } else {
                        shapeType = 2;
                    }
                } else {
                    if (j == 0) {
                        shapeType = 3;
                    } else if (j == rank - 1) {
                        shapeType = 4;
                    } else {
                        shapeType = 0;
                    }
                }
                Piece piece = new Piece();
                float x = j * pieceWidth;
                if (j != 0) {
                    // Pieces after the first column start a quarter cell to the left, truncated to
                    // int; with w 780 and rank 3, column 1 starts at 260 - 65 = 195.
                    x = (int) (x - (double) pieceWidth * scale);
                }
                float y = i * pieceHeight;
                Bitmap pieceBitmap = Bitmap.createBitmap((int) pieceWidth, (int) pieceHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(pieceBitmap);
                paint = new Paint();
                Bitmap bitmap = TileDrawer.getShapeBitmap(shapeType);
                float widthScale = pieceWidth * 1f / bitmap.getWidth();
                // The mask is scaled uniformly by the width ratio, so its height follows its own
                // aspect ratio.
                matrix.setScale(widthScale, widthScale);
                canvas.drawBitmap(bitmap, matrix, paint);
                bitmap.recycle();
                // The crop grows by a quarter cell except on the last row and first column, which
                // keeps the region inside src: the last column ends at x + 1.25 cells = w.
                float cropHeight = i == rank - 1 ? pieceHeight : pieceHeight + pieceHeight * scale;
                float cropWidth = j == 0 ? pieceWidth : pieceWidth + pieceWidth * scale;
                paint.setXfermode(porterDuffXfermode);
                piece.bitmap = Bitmap.createBitmap(src, (int) x, (int) y, (int) cropWidth, (int) cropHeight);
                canvas.drawBitmap(piece.bitmap, 0, 0, paint);
                // The crop is no longer needed after compositing and is replaced by the masked
                // bitmap.
                piece.recycle();
                piece.bitmap = pieceBitmap;
                pieces.add(piece);
            }
        }
        System.gc();
        return pieces;
    }
}
