package com.jalnelix.android.spine;

import android.util.Log;

import com.badlogic.gdx.utils.v;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.s;
import com.esotericsoftware.spine.android.bounds.a;
import com.esotericsoftware.spine.attachments.d;

/**
 * Computes display bounds from the bounding-box attachment of the skeleton's "UI_Bounds" slot,
 * adding a top padding proportional to its height. Falls back to fixed bounds when the slot,
 * the attachment or its vertices are unavailable.
 */
public class UIBoundsProvider implements com.esotericsoftware.spine.android.bounds.b {

    private static final String LOG_TAG = "UIBoundsProvider";

    private static final double FALLBACK_X = -303.73, SPARE_VALUE_A = 317.33, FALLBACK_Y = -32.82, SPARE_VALUE_B = 1208.94;
    
    private double topPadding;

    public UIBoundsProvider(double topPadding) {
        this.topPadding = topPadding;
    }

    public UIBoundsProvider() {
        // Default padding 0.27: a box 1000 high is returned as 1270 high.
        this(0.27);
    }

    @Override
    public a a(com.esotericsoftware.spine.android.b source) {
        // Any failure to find the slot, a bounding-box attachment or computed vertices gives the
        // fixed fallback bounds.
        Skeleton skeleton = source.b();
        skeleton.a(Skeleton.Physics.update);

        s slot = skeleton.b("UI_Bounds");
        if (slot == null) {
            Log.w(LOG_TAG, "UI_Bounds slot not found, using fallback bounds");
            return fallbackBounds();
        }

        // 计算 UI_Bounds 包围盒的世界坐标顶点
        com.esotericsoftware.spine.attachments.b attachment = slot.f();
        if (attachment == null || !(attachment instanceof d)) {
            Log.w(LOG_TAG, "UI_Bounds attachment not found or not a BoundingBoxAttachment, using fallback bounds");
            return fallbackBounds();
        }
        d bba = (d) attachment;
        v vertices = new v(bba.s());
        // The loop below reads x and y from interleaved positions 2i and 2i+1.
        vertices.d(bba.s()); // reservamos espacio para todas las coordenadas
        bba.a(slot, 0, bba.s(), vertices.a, 0, 2);
        if(vertices.b == 0) {
            Log.w(LOG_TAG, "No vertices computed, using fallback bounds");
            return fallbackBounds();
        }

        int dws = bba.s();       // obtenemos la cantidad de coordenadas
        // Integer division; for example dws 8 gives 4 pairs, and an odd trailing value is ignored.
        int countVerts = dws / 2; // obtenemos la cantidad de "pares" de vertices
        // Infinite starting values let the first pair set both the minimum and the maximum.
        double minX=Double.POSITIVE_INFINITY, maxX=Double.NEGATIVE_INFINITY, minY=Double.POSITIVE_INFINITY, maxY=Double.NEGATIVE_INFINITY;  // bounds
        
        for (int i=0; i<countVerts; i++) {
            final int idx=i*2;
            double x= vertices.a(idx);
            double y= vertices.a(idx+1);
            if (x<minX) minX=x;
            if (x>maxX) maxX=x;
            if (y<minY) minY=y;
            if (y>maxY) maxY=y;
        }
        double width=maxX-minX;
        double height=maxY-minY;

        Log.d(LOG_TAG, String.format(
            "Computed bounds: width=%.2f, height=%.2f , maxY=%.2f minY=%.2f", width, height, maxY, minY));

        // 应用 topPadding：在原高度基础上增加 height * topPadding 的顶部缓冲区域
        double topY = height * topPadding;          //顶部增加相当于原高度 topPadding 比例的空间
        double newY = minY - topY;              //Y 坐标减去 topY（仅用于日志）
        double newHeight = height + topY;   //总高度增加 topY

        Log.d(LOG_TAG, String.format(
                "Computed bounds: x=%.2f, y=%.2f, width=%.2f, height=%.2f (with topPadding=%.2f)",
                minX, newY, width, newHeight, topY));

        // 返回 x, y, width, height；y 取 minY 下移固定 35
        return new a(
                minX,
                minY - 35.0,
                width,
                newHeight);

    }

    private a fallbackBounds() {
        return new a(
            FALLBACK_X,
            FALLBACK_Y,
            621.06,
            1241.76);
    }

    /**
     * 获取顶部缓冲区域比例
     */
    public double getTopPadding() {
        return topPadding;
    }

    /**
     * 设置顶部缓冲区域比例
     * @param topPadding 缓冲区域占原高度的比例，如 0.5 表示顶部增加相当于原高度 50% 的空间
     */
    public void setTopPadding(double topPadding) {
        this.topPadding = topPadding;
    }
}
