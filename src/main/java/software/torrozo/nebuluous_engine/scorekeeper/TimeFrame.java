/*
 * Defines three time frames, DAILY, WEEKLY and ALLTIME, with no behaviour.
 */
package software.torrozo.nebuluous_engine.scorekeeper;

public enum TimeFrame {
    DAILY,
    WEEKLY,
    ALLTIME
}
