package com.albevia.budiu.framework.airmapview;

import com.google.android.gms.maps.model.LatLng;

/**
 * A marker of the map: id, position and the title and snippet of its info window. Built with
 * {@link Builder}. T is the type of object the caller attaches to the builder.
 */
public class AirMapMarker<T> {

    private final long id;
    private final LatLng latLng;
    private final String title;
    private final String snippet;

    private AirMapMarker(Builder<T> builder) {
        this.id = builder.id;
        this.latLng = builder.latLng;
        this.title = builder.title;
        this.snippet = builder.snippet;
    }

    public long getId() {
        return id;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public static class Builder<T> {
        private long id;
        private LatLng latLng;
        private String title;
        private String snippet;

        public Builder() {
        }

        public Builder<T> id(long id) {
            this.id = id;
            return this;
        }

        public Builder<T> position(LatLng latLng) {
            this.latLng = latLng;
            return this;
        }

        public Builder<T> title(String title) {
            this.title = title;
            return this;
        }

        public Builder<T> snippet(String snippet) {
            this.snippet = snippet;
            return this;
        }

        public AirMapMarker<T> build() {
            return new AirMapMarker<T>(this);
        }
    }
}
