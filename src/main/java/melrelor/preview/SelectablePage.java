package melrelor.preview;

/**
 * A pager page told when it becomes the current page.
 */
public interface SelectablePage {
    void onPageSelected();
}
