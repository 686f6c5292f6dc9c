/*
 * Lists the three map display modes: normal, satellite and terrain.
 */
package com.albevia.budiu.framework.airmapview;

public enum MapType {
    MAP_TYPE_NORMAL,
    MAP_TYPE_SATELLITE,
    MAP_TYPE_TERRAIN
}
