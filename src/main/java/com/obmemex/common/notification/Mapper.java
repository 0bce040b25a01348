package com.obmemex.common.notification;

import java.util.Collections;
import java.util.Map;

/**
 * An IMapper that looks keys up in a map.
 */
public class Mapper<K, V> implements IMapper<K, V> {

    private final Map<K, V> map;

    private Mapper(Map<K, V> map) {
        this.map = map;
    }

    /**
     * @return a mapper with no entries, whose map gives null for every key
     */
    public static <K, V> Mapper<K, V> empty() {
        return new Mapper<K, V>(Collections.<K, V>emptyMap());
    }

    @Override
    public V map(K key) {
        return map.get(key);
    }
}
