package melrelor.shader;

/**
 * The GL shader source a texture output may be given to draw with; the outputs here draw with
 * their renderer's own shaders and take none.
 */
public class ShaderSource {
}
