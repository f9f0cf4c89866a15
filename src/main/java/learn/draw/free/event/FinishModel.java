package learn.draw.free.event;

/**
 * Posted once every piece of the puzzle is placed.
 */
public class FinishModel {
}
