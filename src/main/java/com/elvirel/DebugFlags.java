/*
 * Holds one build-wide debug switch, DEBUG, currently set to false.
 */
package com.elvirel;

public final class DebugFlags {
    public static final Boolean DEBUG = false;
}
