// Stand-in for the shrinker's enum-unboxing helper: an unboxed enum value is ordinal + 1, 0 stands for null.
package enums;

public final class EnumUnboxing {
    private EnumUnboxing() {
    }

    /** The ordinal of an unboxed enum value. */
    public static int ordinal(int value) {
        if (value == 0) {
            throw new NullPointerException("enum value is null");
        }
        return value - 1;
    }
}
