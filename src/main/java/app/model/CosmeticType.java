/*
 * Cosmetic slots; getPetNumber and getSkinNumber give a slot's 1-based number within its kind, or
 * 0 otherwise, e.g. PARTICLE gives 0 for both.
 */
package app.model;

public enum CosmeticType {
    SKIN_1,
    SKIN_2,
    PET_1,
    PET_2,
    PARTICLE,
    ;

    public int getPetNumber() {
        switch (this) {
            case PET_1:
                return 1;
            case PET_2:
                return 2;
            default:
                return 0;
        }

    }

    public int getSkinNumber() {
        switch (this) {
            case SKIN_1:
                return 1;
            case SKIN_2:
                return 2;
            default:
                return 0;
        }

    }
}
