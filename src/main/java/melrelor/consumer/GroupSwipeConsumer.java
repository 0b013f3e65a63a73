package melrelor.consumer;

import com.billy.android.swipe.SwipeConsumer;

/**
 * The chat page's swipe-in group list: a drawer consumer whose drawer is the group list view.
 */
public class GroupSwipeConsumer extends SwipeConsumer {
}
