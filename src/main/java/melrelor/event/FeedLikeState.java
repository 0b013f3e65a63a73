/*
 * Plain value holder carrying one feed's like flag and like count.
 */
package melrelor.event;

public class FeedLikeState {
    public String feedId;
    public boolean liked;
    public long likeNum;
}
