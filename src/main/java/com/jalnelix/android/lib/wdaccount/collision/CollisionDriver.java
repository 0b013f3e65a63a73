/*
 * Links views to bodies in a PhysicsEngine. bindView creates a body from a view's laid-out
 * position and size and keeps it in the view's tag, step advances the world, and syncView copies
 * the body's position and angle back onto the view. setBounds must run before bindView, because it
 * creates the world that bodies are added to.
 */
package com.jalnelix.android.lib.wdaccount.collision;

import android.view.View;

import com.jalnelix.android.lib.wdaccount.ui.R;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;

public class CollisionDriver {

    private PhysicsEngine engine;

    public CollisionDriver() {
        this.engine = new PhysicsEngine();
    }

    public void setBounds(int width, int height) {
        engine.createWalls(width, height);
    }

    public void bindView(View view, CollisionBean bean) {
        Body body;
        if (bean.type == CollisionBean.BodyType.CIRCLE) {
            // For circles the radius is half the view width, and the height is not used.
            body = engine.createCircleBody(view.getX(), view.getY(), view.getWidth() / 2f, bean);
        } else {
            body = engine.createPolygonBody(view.getX(), view.getY(), view.getWidth(), view.getHeight(), bean);
        }
        view.setTag(R.id.view_body_tag, body);
    }

    public void syncView(View view) {
        Body body = (Body) view.getTag(R.id.view_body_tag);
        float[] pos = engine.getPixelPosition(body);
        // pos is null only for a view with no bound body. Example: a centre of (250, 400) px on a
        // 100 by 100 view places the top-left at (200, 350).
        if (pos != null) {
            // The body position is the centre, so the top-left is the centre minus half the width
            // and height.
            view.setX((int) (pos[0] - view.getWidth() / 2f));
            view.setY((int) (pos[1] - view.getHeight() / 2f));
        }
        float rotation = engine.getRotation(body);
        if (rotation != 0) {
            view.setRotation(rotation);
        }
    }

    public void step() {
        engine.step();
    }

    public void applyImpulse(float imx, float imy, View view) {
        Body body = (Body) view.getTag(R.id.view_body_tag);
        if (body == null) return;
        // Applied at the body origin; applying an impulse wakes a sleeping body.
        body.applyLinearImpulse(new Vec2(imx, imy), body.getPosition());
    }

    public void setDensity(float density) {
        engine.setDensity(density);
    }
}
