/*
 * Receives seven boolean chat display and filter switches together in one setFilters call.
 */
package settings;

public interface FilterListener {
    void setFilters(boolean showBroadcasts, boolean showCoins, boolean showDeaths, boolean showQuestionMark, boolean showExclamationMark, boolean showGroupQuotes, boolean filterCurseWords);
}
