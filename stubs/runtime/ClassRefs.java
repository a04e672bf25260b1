// Stands in for Kotlin's class reference (kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(..).getSimpleName()).
package runtime;

public final class ClassRefs {
    private final Class<?> type;

    private ClassRefs(Class<?> type) {
        this.type = type;
    }

    public static ClassRefs of(Class<?> type) {
        return new ClassRefs(type);
    }

    public String name() {
        // Gives Java's names, such as Integer, where Kotlin's simpleName gives Int.
        return type.getSimpleName();
    }
}
