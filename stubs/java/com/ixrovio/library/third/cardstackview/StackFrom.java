// Stand-in for the vendored CardStackView library's StackFrom: written from its callers, not from the library.
package com.ixrovio.library.third.cardstackview;

/**
 * The side from which the cards under the top one peek out; only the side the callers name.
 */
public enum StackFrom {
    Top
}
