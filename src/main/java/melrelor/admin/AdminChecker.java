package melrelor.admin;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.melrelor.bean.request.CheckAdminRequest;
import com.jalnelix.android.wdb.melrelor.bean.result.CheckAdminResponse;
import java.util.ArrayList;
import java.util.List;
import melrelor.api4.LiveApiFactory;

/**
 * Asks the live gateway once per logged-in user whether that user is a room admin and keeps the
 * answer; callers waiting while a check runs are all answered when it returns. A failed check
 * answers false and is asked again next time. Answers always arrive on the main thread.
 */
public class AdminChecker {
    public static final AdminChecker instance = new AdminChecker();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AdminCallback> waiting = new ArrayList<>();
    private String checkedUserId;
    private Boolean cachedAdmin;
    private boolean checking;

    public void checkAdmin(final AdminCallback callback) {
        final String userId = LiveRoomState.getInstance().getLoginUserId();
        if (TextUtils.isEmpty(userId)) {
            answer(callback, false);
            return;
        }
        synchronized (this) {
            if (cachedAdmin != null && userId.equals(checkedUserId)) {
                answer(callback, cachedAdmin);
                return;
            }
            if (callback != null) {
                waiting.add(callback);
            }
            if (checking) {
                return;
            }
            checking = true;
        }
        CheckAdminRequest request = new CheckAdminRequest();
        request.adminUid = userId;
        LiveApiFactory.getLiveApi().checkAdmin(request, new ThorCallback<CheckAdminResponse>() {
            @Override
            public void onSuccess(ThorStatus status, CheckAdminResponse response) {
                boolean admin = response != null && response.isAdmin;
                synchronized (AdminChecker.this) {
                    checkedUserId = userId;
                    cachedAdmin = admin;
                }
                finish(admin);
            }

            @Override
            public void onFailure(ThorException exception) {
                finish(false);
            }
        });
    }

    private void finish(boolean admin) {
        List<AdminCallback> callbacks;
        synchronized (this) {
            checking = false;
            callbacks = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (AdminCallback callback : callbacks) {
            answer(callback, admin);
        }
    }

    private void answer(final AdminCallback callback, final boolean admin) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(admin);
            }
        });
    }
}
