/*
 * Holds a single constant event id for the Weibo login package.
 */
package framework.weibologin;

/**
 * 微博相关的eventId
 */
public class WeiboEventIds {

    public final static int EVENT_ID = 420097;

}
