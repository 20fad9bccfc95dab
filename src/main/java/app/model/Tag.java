package app.model;

/** One plasma pack in the shop list: rank is the plasma amount, name the store SKU, description the price text once known. */
public class Tag {
    public final int rank;
    public final String name;
    public String description;

    public Tag(int rank, String name) {
        this.rank = rank;
        this.name = name;
    }
}
