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
 * Picture filters (material type "1"), each a zip the editor downloads (a folder named by the effect id with its
 * Content.json, the colour table's file and levels, and the colour table, a 64 x 64 PNG tinted toward the filter's
 * colour), and stickers ("3"), each a 64 x 64 PNG in its one colour. material.getAllMaterialContent lists a type's materials
 * grouped by business; material.getBizTypeList names a type's businesses and material.getMaterialContentList pages
 * one business's materials; material.getSingleMaterial gives one by effect id. Video effects ("4") are zips like
 * filters', holding a fragment shader that mixes the picture a quarter toward the tint. Text bubbles ("5") come whole in
 * the list (text colour from the tint, hint, size and box), with no file. Music ("7") is a zip like a
 * filter's, its file a WAV tone of MUSIC_MS (its duration given in seconds), its pitch in hertz the item's tint.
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
        add(new Item(3000000101L, "3", "心情", "笑脸", 0xFFD040));
        add(new Item(3000000102L, "3", "心情", "爱心", 0xFF4060));
        add(new Item(3000000201L, "3", "节日", "灯笼", 0xE02020));
        add(new Item(4000000101L, "4", "动感", "红闪", 0xFF2020));
        add(new Item(4000000102L, "4", "动感", "蓝调", 0x2040FF));
        add(new Item(5000000101L, "5", "花字", "白字", 0xFFFFFF));
        add(new Item(5000000102L, "5", "花字", "黄字", 0xFFD040));
        add(new Item(7000000101L, "7", "流行", "夏日", 440));
        add(new Item(7000000102L, "7", "流行", "晚风", 330));
    }

    private void add(Item item) {
        items.put(item.effectId, item);
    }

    public void registerWith(GatewayServer server) {
        this.server = server;
        server.register("elephant", "material.getAllMaterialContent", "1.0", this::allContent);
        server.register("elephant", "material.getSingleMaterial", "1.0", this::single);
        server.register("elephant", "material.getBizTypeList", "1.0", this::businesses);
        server.register("elephant", "material.getMaterialContentList", "1.0", this::contentPage);
        server.register("elephant", "material.getMaterialContentList", "2.0", this::contentPage);
    }

    /** A type's businesses in the order their first material was added; a business's id is its place, from 1. */
    private List<String> businessNames(String type) {
        List<String> names = new ArrayList<>();
        for (Item item : items.values()) {
            if (item.type.equals(type) && !names.contains(item.business)) {
                names.add(item.business);
            }
        }
        return names;
    }

    private List<Item> itemsOf(String type, String business) {
        List<Item> found = new ArrayList<>();
        for (Item item : items.values()) {
            if (item.type.equals(type) && item.business.equals(business)) {
                found.add(item);
            }
        }
        return found;
    }

    private static JSONObject bizType(List<String> names, String name) {
        JSONObject bizType = new JSONObject(true);
        bizType.put("bizTypeId", String.valueOf(names.indexOf(name) + 1));
        bizType.put("bizTypeName", name);
        return bizType;
    }

    private Object allContent(ApiCall call) {
        String type = call.param().getString("materialTypeId");
        List<String> names = businessNames(type);
        JSONArray businesses = new JSONArray();
        for (String name : names) {
            JSONArray materials = new JSONArray();
            for (Item item : itemsOf(type, name)) {
                materials.add(describe(item));
            }
            JSONObject business = new JSONObject(true);
            business.put("bizType", bizType(names, name));
            business.put("materialContentList", materials);
            businesses.add(business);
        }
        return businesses;
    }

    private Object businesses(ApiCall call) {
        List<String> names = businessNames(call.param().getString("materialTypeId"));
        JSONArray list = new JSONArray();
        for (String name : names) {
            list.add(bizType(names, name));
        }
        return list;
    }

    private Object contentPage(ApiCall call) {
        JSONObject param = call.param();
        String type = param.getString("materialTypeId");
        List<String> names = businessNames(type);
        int business = param.getIntValue("bizTypeId");
        List<Item> all = business >= 1 && business <= names.size() ? itemsOf(type, names.get(business - 1)) : new ArrayList<>();
        int pageSize = param.getIntValue("pageSize") > 0 ? param.getIntValue("pageSize") : 20;
        int from = Math.max(param.getIntValue("pageNum"), 1) * pageSize - pageSize;
        JSONArray data = new JSONArray();
        for (int i = from; i < Math.min(from + pageSize, all.size()); i++) {
            data.add(describe(all.get(i)));
        }
        JSONObject page = new JSONObject(true);
        page.put("totalNum", all.size());
        page.put("hasMore", from + pageSize < all.size());
        page.put("data", data);
        return page;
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
        if ("5".equals(item.type)) {
            material.put("textColor", String.format("0xff%06X", item.tint));
            material.put("textHint", "输入文字");
            material.put("textSize", 30f);
            material.put("maxWidth", 248f);
            material.put("maxHeight", 320f);
            return material;
        }
        String url = server.baseUrl() + "/files/" + fileKey(item);
        if ("1".equals(item.type) || "4".equals(item.type)) {
            material.put("assetUrl", url);
            material.put("defaultValue", 0.8f);
            material.put("minValue", 0f);
            material.put("maxValue", 1f);
        } else if ("7".equals(item.type)) {
            material.put("assetUrl", url);
            material.put("path", MUSIC_FILE);
            material.put("author", MUSIC_AUTHOR);
            material.put("duration", MUSIC_MS / 1000);
        } else {
            material.put("icon", url);
            material.put("path", url);
            material.put("width", 64);
            material.put("height", 64);
        }
        return material;
    }

    /** A filter's file is its zip; a sticker's, its picture. */
    private synchronized String fileKey(Item item) {
        if (item.fileKey == null) {
            try {
                item.fileKey = "1".equals(item.type) || "4".equals(item.type)
                        ? files.put(item.effectId + ".zip", "application/zip", pack(item)).key
                        : "7".equals(item.type)
                        ? files.put(item.effectId + ".zip", "application/zip", packMusic(item)).key
                        : files.put(item.effectId + ".png", "image/png", solid(item.tint)).key;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return item.fileKey;
    }

    private static final String EFFECT_FILE = "effect.fsh";

    /** A video effect's fragment shader: the picture mixed a quarter of the way toward the tint. */
    private static byte[] effectShader(int tint) {
        String shader = "precision mediump float;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "void main() {\n"
                + "    vec4 colour = texture2D(inputImageTexture, textureCoordinate);\n"
                + String.format(java.util.Locale.ROOT, "    vec3 tint = vec3(%.3f, %.3f, %.3f);\n",
                ((tint >> 16) & 0xFF) / 255f, ((tint >> 8) & 0xFF) / 255f, (tint & 0xFF) / 255f)
                + "    gl_FragColor = vec4(mix(colour.rgb, tint, 0.25), colour.a);\n"
                + "}\n";
        return shader.getBytes(StandardCharsets.UTF_8);
    }

    /** A filter's zip: {effectId}/Content.json and {effectId}/lut.png; an effect's holds effect.fsh instead. */
    private static byte[] pack(Item item) throws IOException {
        JSONObject content = new JSONObject(true);
        content.put("effectId", item.effectId);
        content.put("title", item.title);
        boolean effect = "4".equals(item.type);
        content.put("path", effect ? EFFECT_FILE : "lut.png");
        content.put("defaultValue", 0.8f);
        content.put("minValue", 0f);
        content.put("maxValue", 1f);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(item.effectId + "/"));
            out.closeEntry();
            out.putNextEntry(new ZipEntry(item.effectId + "/Content.json"));
            out.write(content.toJSONString().getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
            out.putNextEntry(new ZipEntry(item.effectId + "/" + (effect ? EFFECT_FILE : "lut.png")));
            out.write(effect ? effectShader(item.tint) : colourTable(item.tint));
            out.closeEntry();
        }
        return zip.toByteArray();
    }

    private static final int MUSIC_MS = 2000;
    private static final String MUSIC_FILE = "music.wav";
    private static final String MUSIC_AUTHOR = "演示乐队";

    /** A piece of music's zip: {effectId}/Content.json and {effectId}/music.wav. */
    private static byte[] packMusic(Item item) throws IOException {
        JSONObject content = new JSONObject(true);
        content.put("effectId", item.effectId);
        content.put("title", item.title);
        content.put("path", MUSIC_FILE);
        content.put("author", MUSIC_AUTHOR);
        content.put("duration", MUSIC_MS / 1000);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(item.effectId + "/"));
            out.closeEntry();
            out.putNextEntry(new ZipEntry(item.effectId + "/Content.json"));
            out.write(content.toJSONString().getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
            out.putNextEntry(new ZipEntry(item.effectId + "/" + MUSIC_FILE));
            out.write(tone(item.tint));
            out.closeEntry();
        }
        return zip.toByteArray();
    }

    /** A piece of music: MUSIC_MS of a sine tone at that many hertz, 8 kHz mono 16-bit PCM in a WAV file. */
    private static byte[] tone(int hertz) {
        int rate = 8000;
        int samples = rate * MUSIC_MS / 1000;
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            wav.putShort((short) (Math.sin(2 * Math.PI * hertz * i / rate) * 8000));
        }
        return wav.array();
    }

    /** A sticker's picture: 64 x 64 in its one colour. */
    private static byte[] solid(int colour) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, 0xFF000000 | colour);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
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
