/*
 * Runs a JBox2D world in screen units, dividing pixel positions and sizes by pixelsPerMeter on the
 * way in and multiplying on the way out. createWalls must come first, since it builds a new world
 * and fences the view with four static boxes. The create methods then add dynamic bodies, and step
 * advances them. The density, friction and restitution fields apply to walls and circles, while
 * polygons take density and restitution from their bean.
 */
package com.jalnelix.android.lib.wdaccount.collision;

import java.util.Random;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

public class PhysicsEngine {

    /**
     * Each call to step advances a fixed 1/60 s, however much time really passed.
     */
    private float timeStep = 1 / 60f;
    private int velocityIterations = 50;
    private int positionIterations = 2;

    private int width;
    private int height;
    private World world;
    private float density=2f;
    private float friction=1f;
    private float restitution=0f;

    private final Random random=new Random();

    /**
     * 一米等于多少像素
     */
    private float pixelsPerMeter=100;

    public void createWorld() {
        // Positive y points down, as on screen, so gravity pulls bodies toward the view's bottom
        // edge.
        world = new World(new Vec2(0, 10f));
    }

    public void step() {
        // Before createWalls there is no world, and stepping does nothing.
        if (world != null) {
            world.step(timeStep, velocityIterations, positionIterations);
        }
    }

    /**
     * 创建四面墙
     *
     * @param width  宽
     * @param height 高
     */
    public void createWalls(int width,int height) {
        createWorld();
        this.width = width;
        this.height = height;

        BodyDef wallDef = new BodyDef();
        wallDef.type = BodyType.STATIC;

        PolygonShape wallShape = new PolygonShape();


        // With 100 px per meter this is 1 m, the half-thickness of every wall.
        float boxSize=toMeters(pixelsPerMeter);

        wallShape.setAsBox(boxSize, toMeters(height));
        FixtureDef wallFixtureDef = new FixtureDef();
        wallFixtureDef.shape = wallShape;
        wallFixtureDef.density = density;
        wallFixtureDef.friction = friction;
        wallFixtureDef.restitution = restitution;

        // Centred at x = -1 m, the left wall spans -2 to 0 m, touching the view's left edge; the
        // right wall mirrors it just past the right edge.
        wallDef.position.set(-boxSize, 0);//左墙
        world.createBody(wallDef).createFixture(wallFixtureDef);


        wallDef.position.set(toMeters(this.width) + boxSize, 0);//右墙
        world.createBody(wallDef).createFixture(wallFixtureDef);

        float halfLength = toMeters(this.width);
        float halfThickness = toMeters(pixelsPerMeter);
        wallShape.setAsBox(halfLength, halfThickness);
        wallFixtureDef.shape = wallShape;
        // Centred at y = -0.5 m with a 1 m half-thickness, the top wall spans -1.5 to 0.5 m,
        // reaching 50 px into the view.
        wallDef.position.set(0, -toMeters(pixelsPerMeter)+0.5f);//上墙
        world.createBody(wallDef).createFixture(wallFixtureDef);

        // Example: a 1920 px tall view is 19.2 m, so the floor is centred at 20.2 m and its top
        // face lies on the bottom edge.
        wallDef.position.set(0, (toMeters(height)+halfThickness));//下墙
        world.createBody(wallDef).createFixture(wallFixtureDef);
    }

    public Body createCircleBody(float x, float y, float size, CollisionBean bean) {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyType.DYNAMIC;

        CircleShape ballShape = new CircleShape();
        ballShape.setRadius(toMeters(size));

        FixtureDef ballFixtureDef = new FixtureDef();
        ballFixtureDef.shape = ballShape;
        ballFixtureDef.density = density;
        ballFixtureDef.friction = friction;
        ballFixtureDef.restitution = restitution;

        // size is the radius in pixels, so the centre is the top-left corner plus the radius on
        // each axis.
        bodyDef.position.set(toMeters(x + size), toMeters(y + size));
        Body body = world.createBody(bodyDef);
        body.createFixture(ballFixtureDef);
        // Each body starts with a random velocity between 0 and 1 m/s on both axes.
        body.setLinearVelocity(new Vec2(random.nextFloat(), random.nextFloat()));
        return body;
    }

    public Body createPolygonBody(float x, float y, float w, float h, CollisionBean bean) {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyType.DYNAMIC;
        PolygonShape polygonShape = new PolygonShape();
        // Given vertices are used as they are, in meters around the body centre. Without them a
        // box of the view size is used; for example, 200 by 100 px gives half-extents of 1 and 0.5
        // m.
        if (bean.vertices != null) {
            //noinspection ConstantConditions
            polygonShape.set(bean.vertices, bean.vertices.length);
        } else {
            polygonShape.setAsBox(w / 2f / pixelsPerMeter, h / 2f / pixelsPerMeter);
        }

        FixtureDef polygonFixtureDef = new FixtureDef();
        polygonFixtureDef.shape = polygonShape;
        polygonFixtureDef.density = bean.density;
        polygonFixtureDef.friction = friction;
        polygonFixtureDef.restitution = bean.restitution;

        bodyDef.position.set(toMeters(x + w / 2f), toMeters(y + h / 2f));
        Body body = world.createBody(bodyDef);
        body.createFixture(polygonFixtureDef);
        body.setLinearVelocity(new Vec2(random.nextFloat(), random.nextFloat()));
        return body;
    }

    public float[] getPixelPosition(Body body) {
        if (body != null) {
            return new float[]{toPixels(body.getPosition().x), toPixels(body.getPosition().y)};
        }
        return null;
    }

    public float getRotation(Body body) {
        if (body != null) {
            // Converts radians to degrees, kept within (-360, 360) by %; an angle of 3π/2 gives
            // 270.
            return (float) ((body.getAngle() / Math.PI * 180) % 360);
        }
        return 0;
    }

    private float toMeters(float pixels) {
        return pixels / pixelsPerMeter;
    }

    private float toPixels(float meters) {
        return meters * pixelsPerMeter;
    }

    public float getDensity() {
        return density;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public float getFriction() {
        return friction;
    }

    public void setFriction(float friction) {
        this.friction = friction;
    }

    public float getRestitution() {
        return restitution;
    }

    public void setRestitution(float restitution) {
        this.restitution = restitution;
    }
}
