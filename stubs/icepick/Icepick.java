// Stands in for Icepick: finds the generated <Class>$$Icepick injector of a target (walking up its
// superclasses) and runs its save or restore.
package icepick;

import android.os.Bundle;

public class Icepick {
    public static <T> void saveInstanceState(T target, Bundle state) {
        Injector.Object<T> injector = injector(target.getClass());
        if (injector != null) injector.save(target, state);
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
        Injector.Object<T> injector = injector(target.getClass());
        if (injector != null) injector.restore(target, state);
    }

    @SuppressWarnings("unchecked")
    private static <T> Injector.Object<T> injector(Class<?> cls) {
        for (Class<?> c = cls; c != null && !c.getName().startsWith("android.")
                && !c.getName().startsWith("java."); c = c.getSuperclass()) {
            try {
                return (Injector.Object<T>) Class.forName(c.getName() + "$$Icepick", true,
                        c.getClassLoader()).getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                // no generated class for this one: try its superclass
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Unable to inject state for " + c.getName(), e);
            }
        }
        return null;
    }
}
