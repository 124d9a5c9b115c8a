/*
 * Empty interface with no methods; GameMarkerImpl implements it.
 */
package com.jaldanix.sdk.game;

public interface GameMarker {
}
