/*
 * Groups an image Uri with integer width, height, scaled, origin and anchor coordinates. It is a
 * plain holder with no behaviour.
 */
package com.albevia.budiu.app.bean;

import android.net.Uri;

public class IconPara {
	public Uri  uri;
	public int width;
	public int height;
	public int scaled_x;
	public int scaled_y;
	public int origin_x;
	public int origin_y;
	public int anchor_x;
	public int anchor_y;
}
