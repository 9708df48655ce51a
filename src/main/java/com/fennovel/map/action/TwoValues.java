/*
 * Holds two public, mutable values; here they serve as a request parameter's name and value.
 */
package com.fennovel.map.action;

public class TwoValues<F, S> {
    public F mFirst;
    public S mSecond;

    public TwoValues() {
    }

    public TwoValues(F first, S second) {
        this.mFirst = first;
        this.mSecond = second;
    }
}
