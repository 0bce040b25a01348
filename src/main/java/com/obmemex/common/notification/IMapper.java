package com.obmemex.common.notification;

/**
 * Maps a key to a value, e.g. a notification sound name to its sound Uri.
 */
public interface IMapper<K, V> {

    /**
     * @return the value for the key, or null when there is none
     */
    V map(K key);
}
