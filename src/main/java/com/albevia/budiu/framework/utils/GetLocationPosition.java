/*
 * Declares an empty public class with no fields or methods.
 */
package com.albevia.budiu.framework.utils;

public class GetLocationPosition {
}
