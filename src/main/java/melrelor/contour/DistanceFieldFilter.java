/*
 * Builds a grey-level distance field from a mask's alpha on the GPU in two chained shader passes.
 * The first pass measures how far each pixel must step left or right before the mask's
 * inside/outside state changes. The second pass reads that horizontal distance back and searches
 * up and down to estimate the nearest boundary in two dimensions. Both passes upload the enclosing
 * object's paddingDistance, which caps every search and sets the scale D2 = 2 × paddingDistance +
 * 1 used to normalise distances.
 */
package melrelor.contour;

import android.opengl.GLES20;

import com.jalnelix.android.lib.media.mediakit.filter.FilterGroup;
import com.jalnelix.android.lib.media.mediakit.filter.ImageFilter;

// Two-pass signed distance field: a horizontal pass followed by a vertical pass
class DistanceFieldFilter extends FilterGroup {

    /**
     * edgeShader expects distanceShader's encoding (distance divided by D2) as its input, so this
     * pass is added to the group first.
     */
    private ImageFilter horizontalPass = new PaddingFilter();
    private ImageFilter verticalPass = new PaddingFilter();

    private int paddingDistance;

    public DistanceFieldFilter(int paddingDistance) {
        this.paddingDistance = paddingDistance;
        horizontalPass.setFragmentShader(distanceShader);
        verticalPass.setFragmentShader(edgeShader);
        addFilter(horizontalPass);
        addFilter(verticalPass);
    }

    /**
     * Inner class, so uploadUniforms reads the outer paddingDistance on every draw and both passes
     * always share one value. If a shader lacked the uniform, the location would be -1, and GL
     * ignores glUniform calls on location -1.
     */
    class PaddingFilter extends ImageFilter {
        private int paddingLocation = -1;

        @Override
        protected void initLocations(int program) {
            super.initLocations(program);
            paddingLocation = GLES20.glGetUniformLocation(program, "paddingDistance");
        }

        @Override
        protected void uploadUniforms() {
            super.uploadUniforms();
            GLES20.glUniform1i(paddingLocation, paddingDistance);
        }
    }

    /**
     * Horizontal pass. s is the sign of alpha - 0.5, +1 inside and -1 outside. The loop widens the
     * offset one texel at a time and stops at the first neighbour, left or right, with the
     * opposite sign; otherwise it ends at paddingDistance. The result -s·d/D2 goes to all colour
     * channels. Example: with paddingDistance 10 (D2 21), an inside pixel 3 texels from the edge
     * writes -3/21 ≈ -0.143. Alpha of exactly 0.5 gives s = 0, so the loop never breaks and the
     * pixel writes 0.
     */
    private static final String distanceShader =
            "precision highp float;\n" +
                    "varying  vec2 textureCoordinate;\n" +
                    "uniform  sampler2D inputImageTexture;\n" +
                    "uniform  float textureWidth;\n" +
                    "uniform  float textureHeight;\n" +
                    "uniform  int paddingDistance;\n" +
                    "#define D2 float(paddingDistance * 2 + 1)\n" +
                    "#define textureStep  vec2(1.0/textureWidth,.0/textureHeight)\n" +
                    "\n" +
                    "\n" +
                    "float source(vec2 uv)\n" +
                    "{\n" +
                    "    return texture2D(inputImageTexture,uv).a-0.5; \n" +
                    "}\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "    vec2 uv = textureCoordinate;\n" +
                    "    float s = sign(source(uv));\n" +
                    "    float d = 0.;   \n" +
                    "    for(int i= 0; i < paddingDistance; i++){\n" +
                    "        d++;\n" +
                    "        vec2 offset =  vec2(d * textureStep.x, 0.);\n" +
                    "        if(s * source(uv + offset) < 0.)break;\n" +
                    "        if(s * source(uv - offset) < 0.)break; \n" +
                    "    }\n" +
                    "\n" +
                    "    float sd = -s * d / D2;\n" +
                    "    gl_FragColor =vec4(vec3(sd),1.0);\n" +
                    "}";


    /**
     * Vertical pass. sd() multiplies by D2 to get texels back. For each row offset dy, the loop
     * either finds a row whose horizontal distance has the opposite sign and takes dy, or it keeps
     * the shortest length of (dx, dy). It stops once dy exceeds the best so far. The signed result
     * over D2 becomes 1 - d, then smoothstep(0.5, 1): inside pixels give 1, and outside ones fade
     * to 0 at D2/2 texels. Example: D2 21 and outside distance 2 give 0.905, then smoothstep ≈
     * 0.905.
     */
    private static final String edgeShader =
            "precision highp float;\n" +
                    "varying  vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform  float textureWidth;\n" +
                    "uniform  float textureHeight;\n" +
                    "uniform  int paddingDistance;\n" +
                    "\n" +
                    "#define D2 float(paddingDistance * 2 + 1)\n" +
                    "#define textureStep  vec2(1.0/textureWidth,1.0/textureHeight)\n" +
                    "\n" +
                    "\n" +
                    "float sd(vec2 uv)\n" +
                    "{\n" +
                    "    return texture2D(inputImageTexture, uv).x * D2;\n" +
                    "}\n" +
                    "\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "    vec2 uv = textureCoordinate;\n" +
                    "    float dx = sd(uv);\n" +
                    "    float dMin = abs(dx);\n" +
                    "    float dy = 0.;\n" +
                    "    for(int i= 0; i < paddingDistance; i++){\n" +
                    "        dy += 1.;\n" +
                    "        vec2 offset =  vec2(0., dy * textureStep.y);\n" +
                    "        float dx1 = sd(uv + offset);\n" +
                    "        if(dx1 * dx < 0.){\n" +
                    "            dMin = dy;\n" +
                    "            break;\n" +
                    "        }\n" +
                    "        dMin = min(dMin, length (vec2(dx1, dy)));\n" +
                    "        float dx2 = sd(uv - offset);\n" +
                    "        if(dx2 * dx < 0.){\n" +
                    "            dMin = dy;\n" +
                    "                break;\n" +
                    "        }\n" +
                    "        dMin = min(dMin, length (vec2(dx2, dy)));\n" +
                    "        if(dy > dMin)break;\n" +
                    "        }\n" +
                    "\n" +
                    "        dMin *= sign(dx);\n" +
                    "        float d = dMin/D2;\n" +
                    "        \n" +
                    "        d = 1.0 -d;\n" +
                    "        \n" +
                    "        d =smoothstep(0.5,1.0,d);\n" +
                    "        \n" +
                    "        \n" +
                    "       \n" +
                    "        gl_FragColor =vec4(vec3(d),1.0);\n" +
                    "}\n" +
                    " ";
}
