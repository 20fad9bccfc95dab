package settings;

/**
 * A screen that offers the boost ad. AdManager keeps it as activityHost and refreshes it when
 * the ad loads or fails to load.
 */
public interface BoostListener {
}
