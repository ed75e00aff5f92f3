package ish.de.ibm.com.bluepostboxsdk.network.json;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.annotations.Expose;

/**
 * Skips fields during deserialization whose @Expose annotation is marked with "deserialize = false".
 */
public class DeserializationExclusionStrategy implements ExclusionStrategy {
    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        Expose annotation = f.getAnnotation(Expose.class);
        return annotation != null && !annotation.deserialize();
    }

    /**
     * Never skips whole classes.
     */
    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
