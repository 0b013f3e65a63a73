/*
 * Builds random sample fragments from fixed tables for FragmentScheduler's default constructor.
 * Each call joins one or two random phrases and, four times in ten, adds a punctuation mark.
 */
package com.jalnelix.android.wdb.melrelor.subtitle;

import java.util.Random;

/** 模拟字幕文字生成。 */
public final class SubtitleTextGenerator {
    private final Random random;

    public SubtitleTextGenerator(Random random) {
        this.random = random;
    }

    private static final String[] PHRASES = {
            "大家好", "我是", "主播", "今天", "很高兴", "见到大家", "欢迎来到",
            "直播间", "新进来的", "朋友们", "点个关注", "不迷路", "今天给大家",
            "带来的是", "这款商品", "质量", "非常好", "价格", "也很实惠",
            "面料是", "纯棉的", "手感", "特别舒服", "尺码", "很标准",
            "大家可以", "放心购买", "现在下单", "还有优惠", "库存有限",
            "先到先得", "错过今天", "再等一年", "喜欢的", "赶紧下单",
            "点击下方", "小黄车", "就能购买", "有问题可以", "随时问我",
            "价格是", "九十九", "一百二十八", "两百多", "包邮",
            "送到家", "对吧", "是不是", "真的", "特别",
            "超级", "非常", "太", "了", "我们来看",
            "一下这个", "细节", "做工", "非常精细", "没有线头",
            "颜色很正",
    };

    /**
     * The comma appears three times in seven entries, so it is picked more often than the other
     * marks.
     */
    private static final String[] PUNCTUATION = {"，", "，", "，", "。", "！", "？", "；"};

    public String nextFragment() {
        StringBuilder text = new StringBuilder();
        // nextInt(2) + 1 gives one or two phrases, picked independently, so the same phrase may
        // repeat.
        int phrases = random.nextInt(2) + 1;
        for (int i = 0; i < phrases; i++) {
            text.append(PHRASES[random.nextInt(PHRASES.length)]);
        }
        // Values 0..3 of 0..9 pass, giving a 40% chance of trailing punctuation.
        if (random.nextInt(10) < 4) {
            text.append(PUNCTUATION[random.nextInt(PUNCTUATION.length)]);
        }
        return text.toString();
    }
}
