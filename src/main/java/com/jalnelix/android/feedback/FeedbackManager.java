package com.jalnelix.android.feedback;

import android.content.Context;

import com.jalnelix.android.feedback.thor.FeedbackApi;
import com.jalnelix.android.lib.protocol.thor.ThorManager;

/**
 * What the feedback page takes from the app: its gateway calls, the header (the app's icon and
 * name), the welcome words and the refresh colours. No logo of its own (-1) and no easter egg
 * handler are set, so the app's icon shows and every text is sent.
 */
public final class FeedbackManager {

    /** May take a message before it is sent (true: taken, not sent). */
    public interface EasterEggHandler {
        boolean handle(String text);
    }

    private static final FeedbackManager INSTANCE = new FeedbackManager();

    private FeedbackManager() {
    }

    public static FeedbackManager getInstance() {
        return INSTANCE;
    }

    public FeedbackApi getApi() {
        return ThorManager.getInstance().getService(FeedbackApi.class);
    }

    public CharSequence getWelcomeMessage(Context context) {
        return "您好，欢迎反馈您在使用" + getHeaderTitle(context) + "时遇到的问题和建议";
    }

    public int[] getColorSchemeResources() {
        return new int[]{android.R.color.holo_red_light, android.R.color.holo_orange_light};
    }

    public boolean isShowHeader() {
        return true;
    }

    public int getLogoResId() {
        return -1;
    }

    public int getDefaultLogoResId(Context context) {
        return context.getApplicationInfo().icon;
    }

    public CharSequence getHeaderTitle(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager());
    }

    public CharSequence getHeaderDesc(Context context) {
        return "意见反馈";
    }

    public EasterEggHandler getEasterEggHandler() {
        return null;
    }
}
