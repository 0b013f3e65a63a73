/*
 * Lets grid decorations ask how many title and header rows the adapter has.
 */
package melrelor.emoji.listener;

public interface EmotionCountProvider {
    /**
     * 获取adapter中title和header的count
     */
    int getTitleCount();
}
