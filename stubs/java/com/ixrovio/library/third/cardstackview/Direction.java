// Stand-in for the vendored CardStackView library's Direction: written from its callers, not from the library.
package com.ixrovio.library.third.cardstackview;

/**
 * The direction a card was swiped in.
 */
public enum Direction {
    Left, Right, Top, Bottom
}
