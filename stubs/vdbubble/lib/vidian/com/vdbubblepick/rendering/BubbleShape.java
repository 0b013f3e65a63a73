// Stand-in for the bubble picker library (vdbubble.lib.vidian.com.vdbubblepick), a renderer not rebuilt here: a bubble's circle in the picker's physics world.
package vdbubble.lib.vidian.com.vdbubblepick.rendering;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.World;

public class BubbleShape {

    private final Body body;

    BubbleShape(World world, Vec2 position, float radius) {
        BodyDef def = new BodyDef();
        def.type = BodyType.DYNAMIC;
        def.position.set(position);
        def.linearDamping = 8f;
        body = world.createBody(def);
        CircleShape circle = new CircleShape();
        circle.m_radius = radius;
        FixtureDef fixture = new FixtureDef();
        fixture.shape = circle;
        fixture.density = 1f;
        fixture.friction = 0f;
        body.createFixture(fixture);
    }

    public Body getBody() {
        return body;
    }

    void setRadius(float radius) {
        body.getFixtureList().getShape().m_radius = radius;
    }
}
