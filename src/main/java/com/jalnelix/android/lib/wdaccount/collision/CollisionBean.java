/*
 * Describes one simulated child view: its shape kind, optional polygon vertices in meters, the
 * drawable shown, and fixture density and restitution. The shorter constructors chain to the full
 * one with density 2 and restitution 0.
 */
package com.jalnelix.android.lib.wdaccount.collision;

import org.jbox2d.common.Vec2;

public class CollisionBean {

    public Vec2[] vertices;
    public BodyType type;
    public int imageResId;
    public float density = 2f;
    public float restitution=0f;

    public CollisionBean(BodyType type, Vec2[] vertices, int imageResId) {
       this(type, vertices, imageResId, 2f);

    }

    public CollisionBean(BodyType type, Vec2[] vertices, int imageResId,
                         float density) {
        this(type,vertices,imageResId,density,0);
    }

    public CollisionBean(BodyType type, Vec2[] vertices, int imageResId,
                         float density, float restitution) {
        this.vertices = vertices;
        this.type = type;
        this.imageResId = imageResId;
        this.density=density;
        this.restitution=restitution;
    }

    /**
     * Only CIRCLE selects a circle body; the other two kinds both build a polygon body.
     */
    public enum BodyType {
        CIRCLE, RECTANGLE, POLYGON
    }
}
