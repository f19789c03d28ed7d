package net.cylalix.app.eyu.utils;

import java.lang.reflect.Method;

/**
 * Calls a method by name, including non-public ones declared in a superclass.
 */
public class RelectUtil {

    /** Returns the method's result, or null when it is not found or throws. */
    public static Object invokeMethod(Object owner, String methodName, Object[] args, Class<?>[] argTypes) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(methodName, argTypes);
                method.setAccessible(true);
                return method.invoke(owner, args);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }
}
