/*
 * Holds no members, and its private constructor blocks creating any instance.
 */
package com.caltevan.bstAlgo;

public final class BstAlgoConstants {
    private BstAlgoConstants() {}
}
