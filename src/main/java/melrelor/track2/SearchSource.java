package melrelor.track2;

/**
 * Where a search was started from; handed to the result page with the keyword.
 */
public final class SearchSource {

    /** Typed into the search box. */
    public static final String INPUT_SEARCH = "input_search";
    /** The shadow word shown in the empty search box. */
    public static final String SHADOW_WORD_SEARCH = "shadow_word_search";
    /** A suggestion under the search box. */
    public static final String NORMAL = "normal";
    /** A word from the search history. */
    public static final String HISTORY = "history";
    /** A word from the discover list. */
    public static final String DISCOVER = "discover";

    private SearchSource() {
    }
}
