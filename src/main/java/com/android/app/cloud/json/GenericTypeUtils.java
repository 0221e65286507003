/*
 * Uses reflection on the object's runtime class to read a type argument that a subclass bound on
 * its generic superclass.
 */
package com.android.app.cloud.json;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

@SuppressWarnings("unchecked")
public class GenericTypeUtils {
    /**
     * Example: for an instance of Foo extends Base<String, Integer>, position 1 yields Integer.
     * Null input returns null; a non-parameterized superclass throws ClassCastException and a bad
     * position throws ArrayIndexOutOfBoundsException.
     */
    public static <T> T getGenericTypeArgument(Object object, int position) {

        if (object != null) {
            Type type = ((ParameterizedType) (object)
                    .getClass().getGenericSuperclass())
                    .getActualTypeArguments()[position];

            return (T) type;
        }

        return null;
    }

}
