/*
 * Empty class that implements GameMarker and adds no members.
 */
package com.jaldanix.sdk.game;

public class GameMarkerImpl implements GameMarker {
}
