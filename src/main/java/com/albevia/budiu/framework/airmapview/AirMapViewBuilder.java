/*
 * Builder contract: withOptions returns the builder for chaining, and build creates the map view
 * of type T.
 */
package com.albevia.budiu.framework.airmapview;

public interface AirMapViewBuilder<T extends AirMapInterface, Q> {
    AirMapViewBuilder<T, Q> withOptions(Q options);
    T build();
}
