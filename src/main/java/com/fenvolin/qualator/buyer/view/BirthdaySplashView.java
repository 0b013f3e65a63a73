/*
 * Decides whether to show a birthday splash video, and plays it with the logged-in user's nickname
 * and avatar. One static video URL is picked from remote config by screen shape, with a built-in
 * fallback, and is mapped to a file in a birthday cache directory named by SplashManager.md5Upper
 * of the URL. preloadBirthdayVideo downloads that file when it is missing, and
 * shouldShowBirthdaySplash returns true only once the file exists. play stores a per-user, per-day
 * flag in SharedPreferences that shouldShowBirthdaySplash reads, so the splash shows at most once
 * a day per user; callers check shouldShowBirthdaySplash before creating the view and calling
 * play.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.download.DownloadListener;
import com.fenvolin.download.DownloadOption;
import com.fenvolin.download.FileDownloadManager;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.appconfig.ConfigAgent;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.android.lib.splash.SplashManager;
import com.jalnelix.android.lib.vdplayer.view.EmptyMediaPanel;
import com.jalnelix.android.lib.vdplayer.view.VDVideoView;
import com.jalnelix.android.lib.vdplayer.view.player.VDPlayerView;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 生日快乐Splash
 */
public class BirthdaySplashView extends RelativeLayout {
    /**
     * Shared by all instances for the life of the process; once getVideoUrl sets it, later calls
     * skip the config lookup and the screen check.
     */
    private static String videoUrl;

    private TextView userNameView;
    private WdImageView userLogoView;
    private VDPlayerView videoView;

    public BirthdaySplashView(Context context) {
        super(context);
        initViews();
    }

    public BirthdaySplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BirthdaySplashView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.activity_splash_birthday, this);
        userNameView = findViewById(R.id.user_name);
        userLogoView = findViewById(R.id.user_logo);
        videoView = findViewById(R.id.video_birthday_view);
        // Points the player at the remote URL at first; play swaps in the local cached file path
        // before starting.
        videoView.setDataSource(Uri.parse(getVideoUrl()));
    }

    /**
     * A zero width counts as a big screen and short-circuits the check, so the division below
     * never runs with a zero divisor; otherwise a height/width value above 1.9 selects the big
     * video.
     */
    private static boolean getIsBigScreen() {
        Context context = AppUtil.getAppContext();
        return SplashManager.getScreenWidth(context) == 0 ||
                SplashManager.getScreenHeight(context) / SplashManager.getScreenWidth(context) > 1.9d;
    }

    /**
     * 开始播放
     */
    public void play(VDVideoView.OnStateListener listener) {
        // Expects shouldShowBirthdaySplash to have passed already, because loginResponse.info is
        // dereferenced here without the null checks made there.
        AuthorityManager.FenvolinUserInfo userInfo = AuthorityManager.getFenvolinUserInfo(getContext());
        if (!TextUtils.isEmpty(userInfo.loginResponse.info.nickName)) {
            userNameView.setText(userInfo.loginResponse.info.nickName);
        }
        if (!TextUtils.isEmpty(userInfo.loginResponse.info.headImgUrl)) {
            userLogoView.setImageURI(userInfo.loginResponse.info.headImgUrl);
        }

        videoView.setMediaPanel(new EmptyMediaPanel(getContext()));
        // Plays from the cached file found by getBirthdayVideoPath, which exists only when
        // shouldShowBirthdaySplash returned true.
        videoView.setDataSource(Uri.parse(getBirthdayVideoPath()));
        videoView.setVideoBackground(new ColorDrawable(getResources().getColor(R.color.transparent)));
        videoView.addStateListener(listener);
        videoView.start();

        // The flag is set as soon as playback starts, so an interrupted video still counts as
        // played for today.
        setTodayPlay(userInfo.loginResponse.info.userId);
    }

    public void pause() {
        videoView.pause();
    }

    private void setTodayPlay(String userId) {
        Context context = AppUtil.getAppContext();
        String spName = context.getPackageName();
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        // Uses the same preferences file and key builder as hasPlayedToday; apply writes the
        // change to disk in the background.
        sp.edit().putBoolean(todayPlayKey(userId), true).apply();
    }

    private static boolean hasPlayedToday(String userId) {
        Context context = AppUtil.getAppContext();
        String spName = context.getPackageName();
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        return sp.getBoolean(todayPlayKey(userId), false);
    }

    /**
     * Builds "birthday_splash_" + userId + "_" + the device's local date as yyyy_MM_dd, so a
     * stored flag stops matching after local midnight and a new day starts unplayed.
     */
    private static String todayPlayKey(String userId) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd");
        return "birthday_splash_" + userId + "_" + sdf.format(date);
    }

    /**
     * 已登录、生日当天、视频已缓存且今天没播放过视频，才显示此页面
     */
    public static boolean shouldShowBirthdaySplash() {
        AuthorityManager.FenvolinUserInfo userInfo = AuthorityManager.getFenvolinUserInfo(AppUtil.getAppContext());
        if (WdLogin.getInstance().isLogin()
                && userInfo != null
                && userInfo.loginResponse != null
                && userInfo.loginResponse.info != null) {

            // Only month and day are compared, so the birth year is ignored; a birthday stored as
            // 29 February only matches in leap years.
            String birth = userInfo.loginResponse.info.birthday;
            if (!TextUtils.isEmpty(birth)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Calendar theDay = Calendar.getInstance();
                    theDay.setTime(sdf.parse(birth));
                    Calendar today = Calendar.getInstance();
                    today.setTime(new Date());

                    if (today.get(Calendar.MONTH) == theDay.get(Calendar.MONTH)
                            && today.get(Calendar.DAY_OF_MONTH) == theDay.get(Calendar.DAY_OF_MONTH)
                            && getBirthdayVideoPath() != null
                            && !hasPlayedToday(userInfo.loginResponse.info.userId)) {
                        return true;
                    }
                } catch (ParseException e) {
                    // An unparseable birthday is logged and falls through to false.
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 视频未缓存时预先下载
     */
    public static void preloadBirthdayVideo() {
        // Downloads only when nothing is cached; buildVideoFilePath is the same path builder
        // getCachedVideoPath uses, so the download target and the later cache lookup agree.
        String videoUrl = getVideoUrl();
        if (getBirthdayVideoPath() == null && videoUrl != null) {
            String videoPath = buildVideoFilePath(AppUtil.getAppContext(), videoUrl, SplashManager.extractVideoSuffix(videoUrl));
            downloadVideo(videoUrl, videoPath, true);
        }
    }

    private static String getBirthdayVideoPath() {
        String videoUrl = getVideoUrl();
        if (videoUrl == null) {
            return null;
        }

        return getCachedVideoPath(AppUtil.getAppContext(), videoUrl);
    }

    /**
     * On the first call, reads bigVideoUrl or smallVideoUrl from the BirthdaySplashVideoConfig
     * group according to getIsBigScreen, and falls back to a built-in URL when config returns
     * empty; the result is kept in the static field.
     */
    private static String getVideoUrl() {
        if (videoUrl != null) {
            return videoUrl;
        }
        if (getIsBigScreen()) {
            videoUrl = ConfigAgent.getConfigParams("BirthdaySplashVideoConfig", "bigVideoUrl");
        } else {
            videoUrl = ConfigAgent.getConfigParams("BirthdaySplashVideoConfig", "smallVideoUrl");
        }
        if (TextUtils.isEmpty(videoUrl)) {
            if (getIsBigScreen()) {
                videoUrl = "https://assets.example/res/cf5d958e.mp4";
            } else {
                videoUrl = "https://assets.example/res/dc05ba0a.mp4";
            }
        }
        return videoUrl;
    }

    private static void downloadVideo(String videoUrl, String videoPath, boolean showToastWhenFail) {
        // An empty path means no cache directory was available, so nothing is downloaded.
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        File f = new File(videoPath);
        if (!f.getParentFile().exists()) {
            f.getParentFile().mkdirs();
        }
        // An existing file is taken as already cached, so no second download starts.
        if (f.exists()) {
            return;
        }

        FileDownloadManager.getInstance().downloadFile(
                videoUrl,
                videoPath,
                DownloadOption.ALL,
                new DownloadListener() {
                    @Override
                    public void onDownload(boolean b, String s) {
                        // getCachedVideoPath checks only that the file exists, so a partial file
                        // left by a failed download must be removed here or it would be treated as
                        // a complete video.
                        if (!b) {
                            // 下载失败，删除可能残留的文件
                            deleteCachedFile(s);
                        }
                    }
                }
        );
    }

    /**
     * Returns null both when no cache directory is available and when the file has not been
     * downloaded yet.
     */
    private static String getCachedVideoPath(Context context, String videoUrl) {
        if (TextUtils.isEmpty(videoUrl)) return null;

        String videoSuffix = SplashManager.extractVideoSuffix(videoUrl);
        String videoFilePath = buildVideoFilePath(context, videoUrl, videoSuffix);
        if (TextUtils.isEmpty(videoFilePath)) {
            return null;
        }
        File videoFile = new File(videoFilePath);
        if (videoFile.exists()){
            return videoFile.getAbsolutePath();
        }
        return null;
    }

    public static String buildVideoFilePath(Context context, String videoUrl, String videoSuffix) {
        String fileDir = getBirthdayCacheDir(context);
        if (TextUtils.isEmpty(fileDir)) {
            return "";
        }
        String fileName = SplashManager.md5Upper(videoUrl);
        // For example, a suffix of ".mp4" gives <cache dir>/<md5Upper of URL>.mp4; an empty string
        // is returned instead of null when there is no directory.
        return fileDir + File.separator + fileName + videoSuffix;
    }

    /**
     * 获取生日视频的缓存目录
     */
    private static String getBirthdayCacheDir(Context context) {
        String dir = null;
        try {
            // Prefers the app-specific external files directory when storage is mounted or not
            // removable, and falls back to the internal cache directory; any exception leaves dir
            // null, which becomes "" below.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || !Environment.isExternalStorageRemovable()) {
                File f = context.getExternalFilesDir(null);
                if (f == null) {
                    f = context.getCacheDir();
                    if (f == null) {
                        return null;
                    }
                }
                dir = f.getAbsolutePath();
            } else {
                dir = context.getCacheDir().getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(dir)) {
            return "";
        }
        // Appends the WDBuyer/birthday subfolder; downloadVideo creates it on demand.
        return dir + File.separator + "WDBuyer" + File.separator + "birthday";
    }

    private static void deleteCachedFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        try {
            File file = new File(filePath);
            deleteRecursively(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes children before their directory, because a non-empty directory cannot be removed;
     * the final check makes one more delete attempt if the file is still there.
     */
    private static void deleteRecursively(File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            file.delete();
            return;
        } else if (file.isDirectory()) {
            File files[] = file.listFiles();
            if(files == null || files.length == 0) {
                file.delete();
                return;
            }
            for (int i = 0; i < files.length; i++) {
                deleteRecursively(files[i]);
            }
            file.delete();
        }
        if (file.exists())
            file.delete();
    }
}
