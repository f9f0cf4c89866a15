package learn.draw.free.event;

/**
 * An event that carries nothing; the puzzle board listens for it and does nothing.
 */
public class EmptyModel {
}
