package learn.draw.free.model;

/**
 * Posted on the event bus to ask the main screen for an interstitial ad.
 */
public class EmptyModelC {
}
