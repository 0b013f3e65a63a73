package melrelor.linkdispatch;

import android.content.Context;
import android.content.Intent;

import com.fenvolin.lib.link.LinkConstants;
import com.fenvolin.lib.link.LinkConstants.IPCCommand;
import com.fenvolin.lib.link.ipc.LinkProcessService;
import com.fenvolin.lib.link.message.LinkMessage;

import melrelor.linkutil.LinkUtils;

/**
 * Hands the app process's link messages to the link process: each one rides to LinkProcessService
 * in the intent that starts it, marked SEND_COMMON_DATA.
 */
public final class BezierPointEvaluator {

    private BezierPointEvaluator() {
    }

    public static MessageSink getMessageSink(Context context) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new MessageSink() {
            @Override
            public void send(LinkMessage message) {
                Intent intent = new Intent(appContext, LinkProcessService.class);
                intent.putExtra(LinkConstants.KEY_IPC_COMMAND, IPCCommand.SEND_COMMON_DATA.getValue());
                intent.putExtra(LinkConstants.KEY_IPC_MSG, message);
                LinkUtils.startServiceSafely(appContext, intent);
            }
        };
    }
}
