/*
 * Holds the GLSL fragment shader source used by MaskBlendFilter.
 */
package melrelor.filter

object MaskBlendShaders {

    /**
     * Keeps the base image only inside a horizontal band around the center and lays the mask over
     * it, with maskSize = ratio / maskRatio. For example, a 1080x1920 frame (ratio 0.5625) with a
     * square mask gives newRatio 1.778 and maskSize 0.5625. With rotate at half a turn, alpha is
     * about abs(uv.y - 0.5) * 2, so the frame is kept in the middle 56.25% of its height with a
     * 0.005 soft edge, and uv2 stretches the mask across that band. The result is mix(base, mask
     * rgb, mask alpha), clamped to 0..1, and on Android (iPlatform_iOS 0) the mask's y is flipped.
     */
    const val FRAGMENT_SHADER = """precision highp float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture3;
uniform vec2 iResolution;
uniform lowp float xScale;
uniform float iPlatform_iOS;
uniform float maskWidth;
uniform float maskHeight;
#define value  intensity * 1.5
#define PI 3.141926

#define BLEND_MODE blendNormal
#define BLEND(base,blend,blendFun) blendFun(base,blend)

// normal
vec3 blendNormal(vec3 base, vec3 blend) {
    return blend;
}

vec3 blendNormal(vec3 base, vec3 blend, float opacity) {
    return (blendNormal(base, blend) * opacity + blend * (1.0 - opacity));
}

vec3 blendFunc(vec3 base, vec3 blend, float opacity)
{
    vec3 resultColor = BLEND(base, blend, BLEND_MODE);
    resultColor = mix(base, resultColor, opacity);
    return resultColor;
}


mat2 Rat(float angle)
{
    float Hudu = angle * PI / 180.0;
    return mat2(
        cos(Hudu), sin(Hudu),
        -sin(Hudu), cos(Hudu)
    );

}

void main() {

    //角度
    float rotate = 360. * PI / 180. * 0.5;
    // 原图比例
    float ratio = float(iResolution.x)/float(iResolution.y);
    vec2 uv1 =  textureCoordinate.xy;
    vec2 uv2 = uv1;
    // iOS垂直方向和安卓相反
    uv2.y = (iPlatform_iOS == 0.0) ? 1.0 - uv2.y : uv2.y;
    // 蒙层的比例
    float maskRatio =   maskWidth/ maskHeight;
    // 蒙层大小
    float maskSize = 1.0;
    // 中心点
    vec2 u_center = vec2(0.);

    vec2 uv = uv1;

    // 规则: 
    // 高大于宽 
    // 宽大于高

    uv2 -= 0.5;
        // 旋转角度
        rotate = 360. * PI / 180. * 0.5;  
        float newRatio = maskRatio / ratio;
        uv2.y *= newRatio; // 缩小
        maskSize = 1. / newRatio;
        // 垂直移动

    uv2 += 0.5;

    vec2 u_orient = vec2(-sin(rotate), cos(rotate));

    vec2 samp = vec2(((uv.x -.5) * 2. - u_center.x), (uv.y - .5) * 2. - u_center.y);
    vec2 unitOrient = normalize(u_orient);
    vec2 unitSamp = normalize(samp);
    float alpha = abs(dot(unitOrient, unitSamp) * length(samp));
    alpha = 1. - clamp(smoothstep(maskSize- 0.005,maskSize + 0.005, alpha), 0.0, 1.0);


    vec4 texture1 = texture2D(inputImageTexture, uv1) * alpha;
    vec4 texture2 = texture2D(inputImageTexture3,uv2);

    gl_FragColor = vec4(blendFunc(texture1.rgb, texture2.rgb, texture2.a), 1.0);
    gl_FragColor = clamp(gl_FragColor, 0.0, gl_FragColor.a);

}"""

}
