package com.obmemex.gz.utils;

/**
 * An immutable pair of values.
 */
public class TwoTuple<A, B> {

    public final A first;

    public final B second;

    public TwoTuple(A a, B b) {
        first = a;
        second = b;
    }
}
