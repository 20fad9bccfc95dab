package app.model;

/**
 * Order of a community skin search; its name is sent to the server as searchOrder.
 */
public enum SortOrder {
    POPULAR,
    NEW
}
