package learn.draw.free.event;

/**
 * Posted when a piece is placed on its own cell; carries that piece's index.
 */
public class IndexHolder {
    private final int index;

    public IndexHolder(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
