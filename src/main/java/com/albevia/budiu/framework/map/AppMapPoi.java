package com.albevia.budiu.framework.map;

/**
 * A point of interest tapped on the map: its name, id and {lat, lng}.
 */
public class AppMapPoi {
	public String name;
	public String uid;
	public Double[] position;
}
