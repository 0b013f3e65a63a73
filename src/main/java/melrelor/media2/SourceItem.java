package melrelor.media2;

/**
 * Least contract: a source object plus a usability check.
 */
public interface SourceItem {

    public boolean isValid();
    /**
     * 获取媒体的Uri 或者 path 或者fd
     *
     * @return Uri 或者 path 或者fd
     */
    public Object getSource();
}
