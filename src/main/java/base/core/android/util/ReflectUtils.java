/*
 * Walks the class chain from the target's own class up to Object and returns the first declared
 * field with that name, so a subclass field hides a superclass field of the same name.
 */
package base.core.android.util;

import java.lang.reflect.Field;

public class ReflectUtils {
    /**
     * Reads a field, private or not, declared by the target's class or one of its superclasses.
     * Throws NoSuchFieldException when no class declares it.
     */
    public static Object getField(Object target, String fieldName) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached only after every class up to and including Object has been checked.
        throw new NoSuchFieldException(fieldName);
    }
}
