package ish.de.ibm.com.bluepostboxsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CollectionUtilsTest {
    @Test
    public void nullAndEmptyCountAsEmpty() {
        assertTrue(CollectionUtils.isNullOrEmpty((List<?>) null));
        assertTrue(CollectionUtils.isNullOrEmpty(Collections.emptyList()));
        assertFalse(CollectionUtils.isNullOrEmpty(Collections.singletonList("a")));
        assertTrue(CollectionUtils.isNullOrEmpty((Map<?, ?>) null));
        assertTrue(CollectionUtils.isNullOrEmpty(Collections.emptyMap()));
        assertFalse(CollectionUtils.isNullOrEmpty(Collections.singletonMap("k", "v")));
        assertTrue(CollectionUtils.isNullOrEmpty((String[]) null));
        assertTrue(CollectionUtils.isNullOrEmpty(new String[0]));
        assertFalse(CollectionUtils.isNullOrEmpty(new String[]{"a"}));
        assertFalse(CollectionUtils.hasElements(null));
        assertTrue(CollectionUtils.hasElements(Collections.singleton(1)));
    }

    @Test
    public void firstIsNullForNullOrEmptyLists() {
        assertNull(CollectionUtils.first(null));
        assertNull(CollectionUtils.first(Collections.emptyList()));
        assertEquals("a", CollectionUtils.first(Arrays.asList("a", "b")));
    }
}
