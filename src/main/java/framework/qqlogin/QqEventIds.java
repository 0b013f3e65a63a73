package framework.qqlogin;

/**
 * QQ event ids.
 *
 */
public class QqEventIds {

    /**
     * This value differs from the Weibo constant 420097 in WeiboEventIds.
     */
    public final static int EVENT_ID = 420098;

}
