package common;

/** Common superclass of the static list helpers. */
public abstract class UtilityBase {
}
