// Stand-in gateway (the app's API gateway can't be had): the image cut-out service (elephant image.segment).
package standin.gateway;

import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Cuts the subject out of an uploaded photo: the background (pixels near the colour of the photo's top-left corner)
 * becomes transparent, the rest is kept; the cut-out is stored as a PNG and its address answered.
 */
public final class SegmentStore {
    private static final int TOLERANCE = 48;

    private final FileStore files;
    private GatewayServer server;

    public SegmentStore(FileStore files) {
        this.files = files;
    }

    public void registerWith(GatewayServer server) {
        this.server = server;
        server.register("elephant", "image.segment", "1.0", this::segment);
    }

    private Object segment(ApiCall call) throws ApiError {
        String url = call.param().getString("imageUrl");
        String prefix = server.baseUrl() + "/files/";
        FileStore.StoredFile source = url != null && url.startsWith(prefix) ? files.get(url.substring(prefix.length())) : null;
        if (source == null) {
            throw new ApiError(2001, "no image " + url, "图片不存在");
        }
        try {
            BufferedImage photo = ImageIO.read(new ByteArrayInputStream(source.data));
            if (photo == null) {
                throw new ApiError(2002, "not an image " + url, "图片无法识别");
            }
            BufferedImage cut = new BufferedImage(photo.getWidth(), photo.getHeight(), BufferedImage.TYPE_INT_ARGB);
            int background = photo.getRGB(0, 0);
            for (int y = 0; y < photo.getHeight(); y++) {
                for (int x = 0; x < photo.getWidth(); x++) {
                    int rgb = photo.getRGB(x, y);
                    cut.setRGB(x, y, near(rgb, background) ? 0 : rgb | 0xFF000000);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(cut, "png", png);
            JSONObject result = new JSONObject(true);
            result.put("imageUrl", prefix + files.put("segment_" + source.key + ".png", "image/png", png.toByteArray()).key);
            return result;
        } catch (IOException e) {
            throw new ApiError(2002, "not an image " + url, "图片无法识别");
        }
    }

    private static boolean near(int a, int b) {
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs(((a >> shift) & 0xFF) - ((b >> shift) & 0xFF)) > TOLERANCE) {
                return false;
            }
        }
        return true;
    }
}
