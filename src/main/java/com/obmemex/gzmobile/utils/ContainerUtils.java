package com.obmemex.gzmobile.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ContainerUtils {

    private ContainerUtils() {
    }

    /**
     * @return the first key mapped to a value equal to the given one, or null
     */
    public static <K, V> K getKeyByValue(Map<K, V> map, V value) {
        for (Map.Entry<K, V> entry : map.entrySet()) {
            V v = entry.getValue();
            if (v == null ? value == null : v.equals(value)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * @return a new list holding the map's keys
     */
    public static <K, V> List<K> getMapKeyList(Map<K, V> map) {
        return new ArrayList<K>(map.keySet());
    }
}
