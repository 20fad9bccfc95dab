package app.model;

/**
 * One member's contribution in a clan's history: the account id (iconResId), the coloured name
 * (label) and the amount given (sortOrder), by which the list is sorted.
 */
public class ListEntry {
    public int iconResId;
    public CharSequence label;
    public int sortOrder;
}
