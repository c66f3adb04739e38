/*
 * Stand-in for the Freshchat SDK's CollectionUtil (the chat service can't be had here). Null
 * counts as empty.
 */
package com.freshchat.consumer.sdk.util;

import java.util.Collection;
import java.util.Map;

public class CollectionUtil {

    public static int size(Collection<?> collection) {
        return collection != null ? collection.size() : 0;
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return size(collection) > 0;
    }

    public static boolean hasEntries(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }
}
