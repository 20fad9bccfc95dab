/*
 * A named Field that also carries a number and a ReviewStatus, both fixed at construction.
 */
package app.descriptor.typed;

import settings.ReviewStatus;

public final class EnumField extends Field {
    public final int number;
    public final ReviewStatus enumType;

    public EnumField(String name, int number, ReviewStatus enumType) {
        super(name);
        this.number = number;
        this.enumType = enumType;
    }
}
