package com.jalnelix.android.wdb.melrelor.subtitle;

/**
 * 字幕视图的滚动/直出指令。
 *
 * <ul>
 *   <li>{@link Type#DIRECT} — 无动画直接渲染 text</li>
 *   <li>{@link Type#SCROLL_UP} — 带动画向上滚动，末行入场</li>
 *   <li>{@link Type#HIDE} — 清空槽位并隐藏</li>
 * </ul>
 *
 * <p>{@code version} 供 View 侧判定滚动动画是否仍属于最新一次指令。
 */
public final class SubtitleScrollCommand {

    public enum Type {
        /** 无动画直接渲染 */
        DIRECT,
        /** 带动画向上滚动 */
        SCROLL_UP,
        /** 清空隐藏 */
        HIDE
    }

    public final Type type;
    /** 指令文本，按换行拆分为 lines */
    public final String text;
    /** text 按换行拆分后的各行（text 为 null 时为空数组） */
    public final String[] lines;
    /** 指令版本，View 用于丢弃旧动画的结束回调 */
    public final long version;

    public SubtitleScrollCommand(Type type, String text, long version) {
        this.type = type;
        this.text = text;
        // A limit of -1 keeps trailing empty lines. Empty text yields [""], so only null text
        // gives an empty array, which the view treats as HIDE for SCROLL_UP.
        this.lines = text == null ? new String[0] : text.split("\n", -1);
        this.version = version;
    }

    @Override
    public String toString() {
        // String.valueOf turns null text into "null", and escaped newlines keep the output on one
        // line.
        return type + "(v" + version + ", \"" + String.valueOf(text).replace("\n", "\\n") + "\")";
    }
}
