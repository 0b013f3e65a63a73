/*
 * Builds a share poster: a screenshot scaled to 750px wide with a 192px white strip below. The
 * strip holds a QR code on the right and, by type, an avatar with nickname and description, a
 * single text line, or a title and subtitle on the left. PosterInfo validates and carries the
 * inputs; composePoster checks size limits, draws the scaled source, then drawContent paints the
 * strip and picks a layout. Description text goes through splitSegments, truncateSegments and
 * pixel ellipsizing and is drawn on one line, with a shared Paint restyled at each draw step.
 */
package com.jalnelix.android.wdb.webview.plugin.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.jalnelix.android.wdb.business.tool.QRCodeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 在长图底部追加二维码区域。
 * <p>
 * type=1：头像 + 昵称 + 简介；type=2：单行文本；
 * type=3：标题（34px 黑色粗体）+ 副标题（24px #666）。
 * 简介中以 % 包裹的片段高亮为 #FF7790，超出长度的文字以省略号截断。
 * 宽度缩放为 750px；底部区域固定高度 192px，长文本自动省略。
 */
public class PosterRenderer {

    /**
     * Border radius half a pixel inside the 54px clip circle, so the 1px stroke spans radii 53 to
     * 54 over the avatar's edge.
     */
    static final float AVATAR_RADIUS = 53.5f;
    public static final int WHITE_COLOR = 0xFFFFFFFF;
    static final String MIME_TYPE_PNG = "image/png";
    /**
     * Divided by DESIGN_WIDTH in isValidHeight, giving a maximum total height of 21333 rows.
     */
    private static final int MAX_BITMAP_PIXELS = 16_000_000;
    static final int CIRCLE_BORDER_COLOR = 0x0F000000;
    static final int HIGHLIGHT_COLOR = 0xFFFF7790;
    public static final int QR_SECTION_HEIGHT = 192;
    /**
     * Cap on counted non-whitespace code points in truncateSegments.
     */
    private static final int MAX_TEXT_UNITS = 6;

    public static final int STYLE_NORMAL = 0;
    static final int TYPEFACE_BOLD_STYLE = 1;
    static final int DEFAULT_INDEX = 0;
    static final int FLAG_ONE = 1;

    public static final int DESIGN_WIDTH = 750;
    private static final float AVATAR_CENTER_X = 90.0f;
    /**
     * Half of QR_SECTION_HEIGHT, so the avatar and the name block are centred vertically in the
     * strip.
     */
    private static final float AVATAR_CENTER_Y_OFFSET = 96.0f;
    private static final float LINE_SPACING = 10.0f;
    /**
     * Baseline of the type 2 text line, measured from the top of the strip.
     */
    public static final int SUBTITLE_OFFSET = 108;

    private PosterRenderer() {
    }

    public static final class PosterInfo {
        public final int type;                // 0=不显示, 1=头像昵称简介, 2=单行文本, 3=标题+副标题
        public final String qrCodeUrl;        // 二维码内容
        public final String avatarUrl;        // 头像URL
        public final String nickname;         // 昵称
        public final String description;      // 简介
        public final String text;             // 自定义文本
        public final String title;            // 标题
        public final String subtitle;         // 副标题
        /**
         * True only when preview 1 was passed; read through isPreview.
         */
        public final boolean preview;

        private PosterInfo(int type, String qrCodeUrl, String avatarUrl, String nickname,
                           String description, String text, String title, String subtitle,
                           boolean preview) {
            this.type = type;
            this.qrCodeUrl = qrCodeUrl;
            this.avatarUrl = avatarUrl;
            this.nickname = nickname;
            this.description = description;
            this.text = text;
            this.title = title;
            this.subtitle = subtitle;
            this.preview = preview;
        }

        public static PosterInfo fromJson(JSONObject obj) {
            if (obj == null) return null;
            // A missing type becomes -1, which create rejects, so the result is null. Here only a
            // missing or JSON-null qrCodeUrl is rejected; an empty or blank string reaches create
            // and is rejected there.
            int type = obj.optInt("type", -1);
            if (type != 0 && obj.isNull("qrCodeUrl")) return null;

            // optString gives "" for missing keys, so the text fields hold "" rather than null on
            // this path.
            return create(type, obj.optString("qrCodeUrl"),
                    obj.optString("avatarUrl"), obj.optString("nickname"),
                    obj.optString("description"), obj.optString("text"),
                    obj.optString("title"), obj.optString("subtitle"),
                    obj.optInt("preview", 0));
        }

        public static PosterInfo create(int type, String qrCodeUrl, String avatarUrl,
                                        String nickname, String description,
                                        String text, String title, String subtitle) {
            return create(type, qrCodeUrl, avatarUrl, nickname, description, text, title, subtitle, 0);
        }

        public static PosterInfo create(int type, String qrCodeUrl, String avatarUrl,
                                        String nickname, String description,
                                        String text, String title, String subtitle,
                                        int preview) {
            // Only types 0 to 3 are accepted; type 0 needs no QR content and gives an info that
            // isValid treats as "add no strip".
            if (type < 0 || type > 3) return null;
            // A non-zero type needs a QR string with at least one character left after trim().
            if (type != 0 && (isEmpty(qrCodeUrl) || qrCodeUrl.trim().isEmpty())) return null;

            // Any preview value other than 1 means false.
            return new PosterInfo(type, qrCodeUrl, avatarUrl, nickname,
                    description, text, title, subtitle, preview == 1);
        }
    }

    public static boolean isValid(PosterInfo info) {
        return info != null && info.type != 0;
    }

    static boolean isPreview(PosterInfo info) {
        return isValid(info) && info.preview;
    }

    /**
     * Scales the width to 750 and keeps the aspect ratio, e.g. 1080x1920 gives round(1920 * 750 /
     * 1080) = round(1333.3) = 1333; a non-positive side gives 0.
     */
    public static int computeScaledHeight(int rawWidth, int rawHeight) {
        if (rawWidth <= 0 || rawHeight <= 0) {
            return 0;
        }
        return Math.round(rawHeight * (DESIGN_WIDTH / (float) rawWidth));
    }

    /**
     * Adds the 192px strip only when the info will be drawn, matching the bitmap composePoster
     * creates.
     */
    public static int computeTotalHeight(int rawWidth, int rawHeight, PosterInfo info) {
        int contentHeight = computeScaledHeight(rawWidth, rawHeight);
        if (!isValid(info)) {
            return contentHeight;
        }
        return contentHeight + QR_SECTION_HEIGHT;
    }

    public static Bitmap compose(Bitmap source, PosterInfo info, Bitmap avatarBitmap) {
        return composePoster(source, info, avatarBitmap, null);
    }

    public static Bitmap composePoster(Bitmap source, PosterInfo info, Bitmap avatarBitmap,
                                       Bitmap logo) {
        // Returns null for missing input, the same source object for type 0, and otherwise a new
        // bitmap; the source is not recycled here.
        if (source == null || info == null) return null;

        if (!isValid(info)) return source;

        // Zero means the source had a non-positive side; heights too large are rejected next, so
        // the ARGB result stays within MAX_BITMAP_PIXELS.
        int contentHeight = computeScaledHeight(source.getWidth(), source.getHeight());
        if (contentHeight <= 0) {
            throw new IllegalArgumentException("source bitmap has invalid dimensions");
        }

        int totalHeight = contentHeight + QR_SECTION_HEIGHT;
        if (!isValidHeight(totalHeight)) {
            throw new IllegalArgumentException("source bitmap is too large to compose");
        }

        Bitmap result = Bitmap.createBitmap(DESIGN_WIDTH, totalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        // 清空透明底
        canvas.drawColor(Color.TRANSPARENT);
        // 绘制缩放后的截图
        Rect src = new Rect(0, 0, DESIGN_WIDTH, contentHeight);
        // A null source rect draws the whole source stretched into 750 x contentHeight, which
        // keeps its aspect ratio because contentHeight was derived from it.
        canvas.drawBitmap(source, null, src, paint);

        drawContent(canvas, contentHeight, info, avatarBitmap, logo, paint);
        return result;
    }

    private static void drawContent(Canvas canvas, int cropHeight, PosterInfo info,
                                    Bitmap avatarBitmap, Bitmap logo, Paint paint) {
        // 白色底部区域
        paint.setColor(WHITE_COLOR);
        // Starts one row above the strip, overlapping the last row of the scaled screenshot, and
        // runs to 192px below cropHeight.
        canvas.drawRect(0, cropHeight - 1, DESIGN_WIDTH, cropHeight + 192, paint);

        // 二维码居右
        Bitmap qrCodeBitmap = QRCodeUtil.createQRImage(info.qrCodeUrl, 144, 144, logo);
        // A null QR bitmap aborts composition with an exception, so callers of composePoster must
        // handle it.
        if (qrCodeBitmap == null) {
            throw new IllegalArgumentException("Unable to create QR code");
        }
        try {
            // A 144px square with 24px above and below it in the strip (24 + 144 + 24 = 192) and
            // 36px from the right edge (714 + 36 = 750); it is recycled once drawn into the
            // result.
            Rect qrRect = new Rect(570, cropHeight + 24, 714, cropHeight + 168);
            canvas.drawBitmap(qrCodeBitmap, null, qrRect, paint);
        } finally {
            qrCodeBitmap.recycle();
        }

        // 左侧内容区域最大宽度
        float leftRegionWidth = 510.0f; // 36 + 510 = 546 (留24px间距给二维码)

        // 根据模式绘制不同内容
        if (info.type == 1) {
            // Only type 1 uses avatarBitmap; a null avatar drops the circle and moves the text
            // left.
            drawAvatarAndNames(canvas, cropHeight, info, avatarBitmap, paint);
        } else if (info.type == 2) {
            // 26px grey text on a baseline 108px into the strip, ellipsized to 510px.
            drawTextLine(canvas, info.text, 36, cropHeight + SUBTITLE_OFFSET, 26,
                    Color.rgb(0x33, 0x33, 0x33), STYLE_NORMAL, leftRegionWidth, paint);
        } else if (info.type == 3) {
            // Title and subtitle baselines sit 82px and 122px into the strip, each ellipsized to
            // 510px.
            drawTextLine(canvas, info.title, 36, cropHeight + 82, 34,
                    Color.BLACK, TYPEFACE_BOLD_STYLE, leftRegionWidth, paint);
            drawTextLine(canvas, info.subtitle, 36, cropHeight + 122, 24,
                    Color.rgb(0x66, 0x66, 0x66), STYLE_NORMAL, leftRegionWidth, paint);
        }
    }

    private static void drawAvatarAndNames(Canvas canvas, int cropHeight, PosterInfo info,
                                           Bitmap avatarBitmap, Paint paint) {
        // Text starts at x 36 without an avatar and at 168 with one (36 + 108 avatar + 24 gap),
        // which narrows textMaxWidth from 510 to 378.
        int leftOffset = 36;
        if (avatarBitmap != null) {
            // Save and restore confine only the avatar to the circle; the 108px square at x
            // 36..144, y +42..+150 is centred on (90, cropHeight + 96) like the 54px clip.
            int saveCount = canvas.save();
            Path clipPath = new Path();
            float centerY = cropHeight + AVATAR_CENTER_Y_OFFSET;
            clipPath.addCircle(AVATAR_CENTER_X, centerY, 54.0f, Path.Direction.CW);
            canvas.clipPath(clipPath);
            canvas.drawBitmap(avatarBitmap, null,
                    new Rect(36, cropHeight + 42, 36 + 108, cropHeight + 42 + 108), paint);
            canvas.restoreToCount(saveCount);

            // The paint is switched to STROKE for the border and back to FILL because the text
            // drawing that follows reuses it.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1.0f);
            paint.setColor(CIRCLE_BORDER_COLOR);
            canvas.drawCircle(AVATAR_CENTER_X, centerY, AVATAR_RADIUS, paint);
            paint.setStyle(Paint.Style.FILL);
            leftOffset = 168;
        }

        // 文字区域最大宽度 = 二维码左边界 - leftOffset - 间距24
        // 二维码从 x=570 开始，留24px间距
        int qrCodeLeft = 570;
        int gap = 24;
        float textMaxWidth = qrCodeLeft - leftOffset - gap;
        drawNameAndDescription(canvas, cropHeight, info.nickname, info.description, (float) leftOffset, textMaxWidth, paint);
    }

    private static void drawNameAndDescription(Canvas canvas, int cropHeight,
                                               String nickname, String description, float left, float maxWidth, Paint paint) {
        boolean hasName = !isEmpty(nickname);
        boolean hasDescription = !isEmpty(description);
        if (!hasName && !hasDescription) return;

        Paint namePaint = new Paint(paint);
        Paint descriptionPaint = new Paint(paint);
        applyTextStyle(namePaint, 34 * 1.0f, Color.BLACK, TYPEFACE_BOLD_STYLE);
        applyTextStyle(descriptionPaint, 24 * 1.0f, Color.rgb(0x66, 0x66, 0x66), STYLE_NORMAL);

        // Heights run from ascent to descent; with both lines the block is name + 10 + description
        // tall and is centred on the avatar's vertical centre.
        float nameHeight = namePaint.getFontMetrics().descent - namePaint.getFontMetrics().ascent;
        float descriptionHeight = descriptionPaint.getFontMetrics().descent - descriptionPaint.getFontMetrics().ascent;
        float totalHeight = hasName && hasDescription ? nameHeight + LINE_SPACING + descriptionHeight
                : (!hasName ? descriptionHeight : nameHeight);
        float top = cropHeight + AVATAR_CENTER_Y_OFFSET - totalHeight / 2.0f;

        if (hasName) {
            // Ascent is negative, so top - ascent places the glyph tops at top.
            float nameBaseline = top - namePaint.getFontMetrics().ascent;
            drawTextLine(canvas, nickname, left, nameBaseline, 34, Color.BLACK,
                    TYPEFACE_BOLD_STYLE, maxWidth, paint);
            if (hasDescription) {
                // The description's top is 10px below the name's descent.
                float descriptionTop = nameBaseline + namePaint.getFontMetrics().descent + LINE_SPACING;
                float descriptionBaseline = descriptionTop - descriptionPaint.getFontMetrics().ascent;
                drawWrappedText(canvas, description, left, descriptionBaseline,
                        maxWidth, paint);
            }
            return;
        }

        float descriptionBaseline = top - descriptionPaint.getFontMetrics().ascent;
        drawWrappedText(canvas, description, left, descriptionBaseline,
                maxWidth, paint);
    }

    /**
     * Draws the segments left to right on one baseline, restyling the shared paint for each; the
     * loop stops once no width remains or a segment has been shortened.
     */
    private static void drawWrappedText(Canvas canvas, String text, float left, float baseline,
                                        float maxWidth, Paint paint) {
        float x = left;
        float right = left + maxWidth;
        for (TextSegment segment : truncateSegments(splitSegments(text))) {
            applyTextStyle(paint, 24 * 1.0f,
                    segment.highlighted ? HIGHLIGHT_COLOR : Color.rgb(0x66, 0x66, 0x66), STYLE_NORMAL);
            float remainingWidth = right - x;
            if (remainingWidth <= 0) break;

            String drawText = ellipsize(segment.text, remainingWidth, paint);
            canvas.drawText(drawText, x, baseline, paint);
            x += paint.measureText(drawText);
            // A changed string means it was ellipsized, so any later segment would start past the
            // limit.
            if (!drawText.equals(segment.text)) break;
        }
    }

    // 以 % 包裹的片段为高亮片段，与普通文字之间以空格分隔
    static List<TextSegment> splitSegments(String text) {
        // For "hi%bob%yo" the result is plain "hi ", highlighted "bob", plain " yo": a space
        // follows text before a highlight, and text after the first highlight gets a leading
        // space.
        ArrayList<TextSegment> segments = new ArrayList<>();
        if (isEmpty(text)) return segments;

        int index = 0;
        boolean isFirstSpace = true;
        while (index < text.length()) {
            int start = text.indexOf('%', index);
            if (start < 0) {
                addSegment(segments, getPrefix(isFirstSpace) + text.substring(index), false);
                break;
            }
            int end = text.indexOf('%', start + 1);
            // A lone % becomes a space and the rest stays plain, e.g. "a%b" gives the single plain
            // segment "a b".
            if (end < 0) {
                addSegment(segments, getPrefix(isFirstSpace) + text.substring(index, start)
                        + " " + text.substring(start + 1), false);
                break;
            }

            // After the first highlight, isFirstSpace is false, so each later plain segment starts
            // with a space.
            addSegment(segments, getPrefix(isFirstSpace) + text.substring(index, start) + " ", false);
            isFirstSpace = false;
            // "%%" gives an empty highlight, which addSegment drops.
            addSegment(segments, text.substring(start + 1, end), true);
            index = end + 1;
        }
        return segments;
    }

    private static String getPrefix(boolean isFirstSpace) {
        return isFirstSpace ? "" : " ";
    }

    // 普通文字累计计数，每个高亮片段单独计数，非空白字符超过上限后以省略号截断
    static List<TextSegment> truncateSegments(List<TextSegment> segments) {
        ArrayList<TextSegment> truncated = new ArrayList<>();
        // When any highlighted segment exists, plain segments are kept whole and never counted,
        // and only each highlight is capped.
        boolean highlightVisible = false;
        for (TextSegment segment : segments) {
            if (segment.highlighted) {
                highlightVisible = true;
                break;
            }
        }

        int visiblePlain = 0;
        for (TextSegment segment : segments) {
            StringBuilder visibleText = new StringBuilder();
            boolean stillVisible = segment.highlighted || !highlightVisible;
            int visibleHighlight = 0;
            boolean ellipsized = false;
            int index = 0;
            while (index < segment.text.length()) {
                int codePoint = segment.text.codePointAt(index);
                int sameTypeVisibleUnits = segment.highlighted ? visibleHighlight : visiblePlain;
                // Checked before appending, so a segment keeps at most 6 counted code points, e.g.
                // plain "abcdefgh" with no highlight becomes "abcdef" then "..."; whitespace is
                // never counted and never triggers the cut.
                if (stillVisible && !Character.isWhitespace(codePoint)
                        && sameTypeVisibleUnits >= MAX_TEXT_UNITS) {
                    ellipsized = true;
                    break;
                }
                visibleText.appendCodePoint(codePoint);
                if (stillVisible && !Character.isWhitespace(codePoint)) {
                    if (segment.highlighted) visibleHighlight++;
                    else visiblePlain++;
                }
                // Steps by code point, so a surrogate pair counts once and is never split.
                index += Character.charCount(codePoint);
            }

            addSegment(truncated, visibleText.toString(), segment.highlighted);
            if (ellipsized) {
                addSegment(truncated, "...", false);
                // Without highlights the cap spans all plain text, so nothing after the first
                // "..." is kept; with highlights each highlight is cut on its own and later
                // segments still follow.
                if (!highlightVisible) {
                    break;
                }
            }
        }
        return truncated;
    }

    /**
     * Empty strings are skipped, so no segment ever has empty text.
     */
    private static void addSegment(List<TextSegment> segments, String text, boolean highlighted) {
        if (!isEmpty(text)) {
            segments.add(new TextSegment(text, highlighted));
        }
    }

    private static void drawTextLine(Canvas canvas, String text, float left, float baselineY,
                                     float size, int color, int style, float maxWidth, Paint paint) {
        // Null or empty text draws nothing and leaves the paint unchanged.
        if (isEmpty(text)) return;
        applyTextStyle(paint, size * 1.0f, color, style);
        canvas.drawText(ellipsize(text, maxWidth, paint), left, baselineY, paint);
    }

    private static void applyTextStyle(Paint paint, float size, int color, int style) {
        // Style 0 or 1 gives normal or bold sans-serif; each call replaces the paint's typeface,
        // size and color.
        paint.setTypeface(Typeface.create("sans-serif", style));
        paint.setTextSize(size);
        paint.setColor(color);
    }

    /**
     * Removes trailing chars one at a time until the prefix plus "..." fits maxWidth; if even one
     * char does not fit, only "..." is returned.
     */
    private static String ellipsize(String text, float maxWidth, Paint paint) {
        if (paint.measureText(text) <= maxWidth) return text;
        String ellipsis = "...";
        int end = text.length();
        while (end > 0 && paint.measureText(text, DEFAULT_INDEX, end)
                + paint.measureText(ellipsis) > maxWidth) {
            end--;
        }
        if (end == 0) return ellipsis;
        return text.substring(DEFAULT_INDEX, end) + ellipsis;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * One run of text with its highlight flag, built by splitSegments and truncateSegments.
     */
    static final class TextSegment {
        final String text;
        final boolean highlighted;

        TextSegment(String text, boolean highlighted) {
            this.text = text;
            this.highlighted = highlighted;
        }
    }

    /**
     * True for 1 to 21333 rows (16,000,000 / 750 in integer division), so a 750-wide bitmap stays
     * within MAX_BITMAP_PIXELS pixels.
     */
    public static boolean isValidHeight(int totalHeight) {
        return totalHeight > 0
                && totalHeight <= MAX_BITMAP_PIXELS / DESIGN_WIDTH;
    }
}
