/*
 * Lists the two kinds of map view, native and web.
 */
package com.albevia.budiu.framework.airmapview;

public enum AirMapViewTypes {
    NATIVE,
    WEB
}
