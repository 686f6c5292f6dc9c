/*
 * Declares refresh-start and refresh-finish notifications for health views.
 */
package com.albevia.budiu.app.view.health;

public interface HealthRefreshView {

    public void healthRefresh();

    public void healthRefreshFinish();

}
