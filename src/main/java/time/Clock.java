package time;

/**
 * A source of time that a scheduler is given; MonotonicClock is the one that tells it.
 */
public interface Clock {
}
