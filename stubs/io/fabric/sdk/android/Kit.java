/*
 * Stand-in for Fabric's Kit (the real SDK is not served here): the base type of what
 * Fabric.with(..) accepts; it has no behaviour.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
