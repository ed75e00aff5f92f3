/*
 * Copies objects in two ways: cloneObject walks fields by reflection, and convertToBytes and
 * convertFromBytes turn an object graph into Java serialization bytes and back. Exceptions do not
 * escape; each method returns null instead, and the byte converters log the cause.
 */
package ish.de.ibm.com.bluepostboxsdk.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class SerializationUtils {

    private static final String TAG = SerializationUtils.class.getSimpleName();

    public static Object cloneObject(final Object originalObject) {
        Object cloneObject;
        try {
            // The runtime class needs an accessible no-argument constructor, and only fields
            // declared by that class are copied, not inherited ones.
            cloneObject = originalObject.getClass().newInstance();
            for (Field field : originalObject.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                // Null fields keep whatever the constructor set, and final fields are never
                // written.
                if (field.get(originalObject) == null || Modifier.isFinal(field.getModifiers())) {
                    continue;
                }
                // Primitives, String, Boolean and classes that directly extend Number, such as
                // Integer or BigDecimal, are shared by reference; every other type is cloned
                // recursively.
                if (field.getType().isPrimitive() || field.getType().equals(String.class)
                        || Number.class.equals(field.getType().getSuperclass())
                        || field.getType().equals(Boolean.class)) {
                    field.set(cloneObject, field.get(originalObject));
                } else {
                    if (field.get(originalObject) == originalObject) {
                        field.set(cloneObject, cloneObject);
                    } else {
                        // A nested clone that fails returns null, so that field ends up null while
                        // the outer clone still succeeds.
                        field.set(cloneObject, cloneObject(field.get(originalObject)));
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return cloneObject;
    }

    public static Object convertFromBytes(byte[] obj) {
        try {

            ByteArrayInputStream bis = new ByteArrayInputStream(obj);
            ObjectInput in = new ObjectInputStream(bis);
            Object o = in.readObject();
            in.close();
            bis.close();
            return o;
        } catch (Exception e) {

            LoggingUtil.error(TAG, "convertFromBytes() exception " + e.getCause());
        }
        return null;
    }

    public static byte[] convertToBytes(Object object) {

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutput out = new ObjectOutputStream(bos);
            out.writeObject(object);
            byte[] result = bos.toByteArray();
            out.close();
            bos.close();
            return result;
        } catch (Exception e) {
            LoggingUtil.error(TAG, "convertToBytes() exception " + e.getMessage());
        }
        return null;
    }

}
