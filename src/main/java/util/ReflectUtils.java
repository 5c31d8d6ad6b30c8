package util;

import java.lang.reflect.Field;

public class ReflectUtils {

    /**
     * Sets a static field, final ones included, of the named class. Failures are logged only.
     */
    public static void setStaticField(String className, String fieldName, Object value) {
        try {
            // getDeclaredField finds only fields declared by that class itself, not inherited
            // ones.
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            // The null receiver is what a static field takes.
            field.set(null, value);
        } catch (Exception e) {
            Logger.error("set " + className + "." + fieldName + " failed: " + e);
        }
    }
}
