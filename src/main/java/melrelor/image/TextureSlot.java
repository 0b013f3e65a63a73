package melrelor.image;

import com.jalnelix.flutter.vd_texture.TextureOutput;

/**
 * A registered Flutter texture: its output and the size of the image drawn into it.
 */
public class TextureSlot {

    private int width;
    private int height;
    private TextureOutput textureOutput;

    public TextureSlot(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public TextureOutput getTextureOutput() {
        return textureOutput;
    }

    public void setTextureOutput(TextureOutput textureOutput) {
        this.textureOutput = textureOutput;
    }
}
