// Stand-in gateway (the app's API gateway can't be had): the editors' material library (scope "elephant").
package standin.gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Picture filters (material type "1"), each a zip the editor downloads: a folder named by the effect id with its
 * Content.json (the colour table's file and levels) and the colour table, a 64 x 64 PNG tinted toward the filter's
 * colour. material.getAllMaterialContent lists a type's materials grouped by business; material.getSingleMaterial
 * gives one by effect id.
 */
public final class MaterialStore {
    static final class Item {
        final long effectId;
        final String type;
        final String business;
        final String title;
        final int tint;
        String fileKey;

        Item(long effectId, String type, String business, String title, int tint) {
            this.effectId = effectId;
            this.type = type;
            this.business = business;
            this.title = title;
            this.tint = tint;
        }
    }

    private final FileStore files;
    private final Map<Long, Item> items = new LinkedHashMap<>();
    private GatewayServer server;

    public MaterialStore(FileStore files) {
        this.files = files;
        add(new Item(1000000101L, "1", "人像", "暖阳", 0xFFB060));
        add(new Item(1000000102L, "1", "人像", "冷白", 0x60A0FF));
        add(new Item(1000000201L, "1", "美食", "鲜亮", 0x60FF80));
    }

    private void add(Item item) {
        items.put(item.effectId, item);
    }

    public void registerWith(GatewayServer server) {
        this.server = server;
        server.register("elephant", "material.getAllMaterialContent", "1.0", this::allContent);
        server.register("elephant", "material.getSingleMaterial", "1.0", this::single);
    }

    private Object allContent(ApiCall call) {
        String type = call.param().getString("materialTypeId");
        Map<String, JSONArray> byBusiness = new LinkedHashMap<>();
        for (Item item : items.values()) {
            if (item.type.equals(type)) {
                byBusiness.computeIfAbsent(item.business, k -> new JSONArray()).add(describe(item));
            }
        }
        JSONArray businesses = new JSONArray();
        int id = 1;
        for (Map.Entry<String, JSONArray> entry : byBusiness.entrySet()) {
            JSONObject bizType = new JSONObject(true);
            bizType.put("bizTypeId", String.valueOf(id++));
            bizType.put("bizTypeName", entry.getKey());
            JSONObject business = new JSONObject(true);
            business.put("bizType", bizType);
            business.put("materialContentList", entry.getValue());
            businesses.add(business);
        }
        return businesses;
    }

    private Object single(ApiCall call) throws ApiError {
        Item item = null;
        try {
            item = items.get(Long.parseLong(call.param().getString("effectId")));
        } catch (NumberFormatException ignore) {
            // an id that is no number names no material
        }
        if (item == null) {
            throw new ApiError(2001, "no material " + call.param().getString("effectId"), "素材不存在");
        }
        return describe(item);
    }

    private JSONObject describe(Item item) {
        JSONObject material = new JSONObject(true);
        material.put("effectId", item.effectId);
        material.put("title", item.title);
        material.put("assetUrl", server.baseUrl() + "/files/" + fileKey(item));
        material.put("defaultValue", 0.8f);
        material.put("minValue", 0f);
        material.put("maxValue", 1f);
        return material;
    }

    private synchronized String fileKey(Item item) {
        if (item.fileKey == null) {
            item.fileKey = files.put(item.effectId + ".zip", "application/zip", pack(item)).key;
        }
        return item.fileKey;
    }

    /** The material's zip: {effectId}/Content.json and {effectId}/lut.png. */
    private static byte[] pack(Item item) {
        JSONObject content = new JSONObject(true);
        content.put("effectId", item.effectId);
        content.put("title", item.title);
        content.put("path", "lut.png");
        content.put("defaultValue", 0.8f);
        content.put("minValue", 0f);
        content.put("maxValue", 1f);
        try {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry(item.effectId + "/"));
                out.closeEntry();
                out.putNextEntry(new ZipEntry(item.effectId + "/Content.json"));
                out.write(content.toJSONString().getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
                out.putNextEntry(new ZipEntry(item.effectId + "/lut.png"));
                out.write(colourTable(item.tint));
                out.closeEntry();
            }
            return zip.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 64 x 64 colour table: each grey level mixed a quarter of the way toward the tint. */
    private static byte[] colourTable(int tint) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                int level = (x + y * 64) * 255 / (64 * 64 - 1);
                int r = level + (((tint >> 16) & 0xFF) - level) / 4;
                int g = level + (((tint >> 8) & 0xFF) - level) / 4;
                int b = level + ((tint & 0xFF) - level) / 4;
                image.setRGB(x, y, (r << 16) | (g << 8) | b);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
