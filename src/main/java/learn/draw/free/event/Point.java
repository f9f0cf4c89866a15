package learn.draw.free.event;

/**
 * Posted when a piece is let go: the point on screen where it lies and the piece's index.
 */
public class Point {
    public float x;
    public float y;
    public int index;

    public Point(float x, float y, int index) {
        this.x = x;
        this.y = y;
        this.index = index;
    }
}
