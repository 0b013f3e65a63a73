/*
 * Sets up the app's environment, config center, HTTP DNS, networking layer and login, in a fixed
 * order, through init2. initEnv2 has to run first, because initHttpDns and initThor each read
 * EnvController's current environment to choose retry counts, debug and encryption settings.
 * Credentials for the networking and login setup go through decrypt, which decodes DefaultKeys
 * constants with StringFogCodec. initLogin connects login and logout to AuthorityManager.
 */
package com.fenvolin.qualator.buyer;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.env.EnvController;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.jalnelix.android.lib.adapter.WdAccountLogin;
import com.jalnelix.android.lib.protocol.thor.ThorAccountErrorHandler;
import com.jalnelix.android.lib.protocol.thor.ThorConfiguration;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.extension.ThorChromiumLibraryLoader;
import com.jalnelix.android.lib.stringfog.StringFogCodec;
import com.jalnelix.login.WdLogin;
import com.jalnelix.login.constants.AppIdRegistry;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.login.model.response.UserContract;
import com.jalnelix.login.processor.LogoutProcessor;
import com.jalnelix.login.processor.PostProcessor;
import com.qualator.configcenter.ConfigCenter;
import com.qualator.httpdns.core.CoreDNS;
import com.qualator.httpdns.core.DnsConfig;
import melrelor.net3.DnsManager;

import java.util.ArrayList;
import java.util.List;

public final class AppInitializer {
    public static void init2(Application app) {
        // The OnLine name is never empty, so initEnv2 sets the OnLine environment whether or not
        // the debug flag is on.
        initEnv2(app, EnvController.Env.OnLine.name());
        initConfigCenter(app);
        initHttpDns(app);
        initStatistics();
        // No permission key, refuse state or grant state is supplied at startup, so all three
        // reach the Thor configuration as null.
        initThor(app, null, null, null);
        initReserved(app);
        initLogin(app);
    }

    /**
     * 初始化HttpDns
     */
    public static void initHttpDns(final Application application) {
        int ipVersion = 1;
        int retry;
        int timeout = 2;
        boolean sEnableHttpDns;
        EnvController.Env env = EnvController.getInstance().getCurrentEnv();
        // Retry counts are Daily 1, Pre 2, and 3 for OnLine and any other environment. HTTP DNS is
        // enabled only for Daily and Pre, unless the build is a debug build, which turns it on in
        // every environment.
        if (env == EnvController.Env.Daily) {
            retry = 1;
            sEnableHttpDns = true;
        } else if (env == EnvController.Env.Pre) {
            retry = 2;
            sEnableHttpDns = true;
        } else if (env == EnvController.Env.OnLine) {
            retry = 3;
            sEnableHttpDns = false;
        } else {
            retry = 3;
            sEnableHttpDns = false;
        }
        // Example: a non-debug OnLine run builds retry count 3, HTTP DNS disabled, ipVersion 1 and
        // a 2-second timeout.
        DnsConfig config = DnsConfig.builder()
                .setRetryCount(retry)
                .setEnabled(sEnableHttpDns || BPluginDebugUtil.isDebug())
                .setIpVersion(ipVersion)
                .setTimeoutSeconds(timeout)
                .build();
        CoreDNS.getInstance().init(application.getApplicationContext(), config);
    }

    public static void initStatistics() {
        // The config is applied first, and the listener for later config changes is registered
        // after it.
        DnsManager.applyConfig(null);
        DnsManager.registerConfigListener();
    }

    public static void initThor(final Application application, String key, String refuse, String grant) {
        int env;
        String appKey;
        String appSecret;
        String encryptKey;
        boolean debug;
        boolean https;
        EnvController.Env _env = EnvController.getInstance().getCurrentEnv();
        // env values 1, 2 and 3 correspond to Daily, Pre and OnLine. An unrecognised environment
        // is treated like OnLine for env, https and debug, but it takes its credentials from
        // DefaultKeys.
        if (_env == EnvController.Env.Daily) {
            env = 1;
            https = true;
            debug = true;
            appKey = decrypt(DefaultKeys.APP_KEY);
            appSecret = decrypt(DefaultKeys.APP_SECRET);
            // The encryption key is decoded from the same secret as appSecret.
            encryptKey = decrypt(DefaultKeys.APP_SECRET);
        } else if (_env == EnvController.Env.Pre) {
            env = 2;
            https = true;
            debug = true;
            appKey = decrypt(DefaultKeys.APP_KEY);
            appSecret = decrypt(DefaultKeys.APP_SECRET);
            encryptKey = decrypt(DefaultKeys.APP_SECRET);
        } else if (_env == EnvController.Env.OnLine) {
            env = 3;
            https = false;
            debug = false;
            appKey = decrypt("");
            appSecret = decrypt("");
            encryptKey = decrypt("");
        } else {
            env = 3;
            https = false;
            debug = false;
            appKey = decrypt(DefaultKeys.APP_KEY);
            appSecret = decrypt(DefaultKeys.APP_SECRET);
            encryptKey = decrypt(DefaultKeys.APP_SECRET);
        }
        // encrypt is on only when https is false and the build is not a debug build. For example,
        // OnLine or an unknown environment in a release build gives encrypt true, while Daily and
        // Pre always give false. A debug build also forces debug on.
        ThorConfiguration configuration = ThorConfiguration.newBuilder()
                .env(env)
                .debug(debug || BPluginDebugUtil.isDebug())
                .apm(4)
                .channel(2)
                .json(1)
                .login(3)
                .locate(1)
                .httpdns(true)
                .encrypt(!https && !BPluginDebugUtil.isDebug())
                .appKey(appKey)
                .appSecret(appSecret)
                .encryptKey(encryptKey)
                .accountHandler(ThorAccountErrorHandler.DEFAULT)
                .libraryLoader(new ThorChromiumLibraryLoader())
                .setPermissionsKey(key)
                .setGrantedState(grant)
                .setRefuseState(refuse)
                .fingerprintEnabled(true)
                .build();
        ThorManager.getInstance().init(application, configuration);
        // After the configuration is applied, WdAccountLogin is installed as the login adaptee.
        ThorManager.getInstance().getAdapteeManager().setLogin(new WdAccountLogin());
    }

    /**
     * 初始化环境配置
     */
    public static void initEnv2(Application application, String envName) {
        // The debug flag is synced from the application first, because the condition below reads
        // it.
        BPluginDebugUtil.synIsDebug(application);
        // With no debug flag and no name, EnvController is left as it is. A name matching none of
        // Pre, Daily or OnLine falls back to Pre; for example, "Test" yields Pre.
        if (BPluginDebugUtil.isDebug() || !TextUtils.isEmpty(envName)) {
            EnvController.Env env = EnvController.Env.Pre;
            if (!TextUtils.isEmpty(envName)) {
                if (envName.equals(EnvController.Env.Pre.name())) {
                    env = EnvController.Env.Pre;
                } else if (envName.equals(EnvController.Env.Daily.name())) {
                    env = EnvController.Env.Daily;
                } else if (envName.equals(EnvController.Env.OnLine.name())) {
                    env = EnvController.Env.OnLine;
                }
            }
            EnvController.getInstance().initEnv(application, env);
        }
    }

    /**
     * 初始化配置中心
     */
    public static void initConfigCenter(Application application) {
        ConfigCenter.getInstance().init(application);
    }

    /**
     * 初始化Login
     */
    public static void initLogin(Context context) {
        // Both contracts are built from the same decoded secret and key, in that constructor
        // order, and both go to the login config along with setWxLogin(true).
        List<UserContract> contracts = new ArrayList<>();
        UserContract userContract = new UserContract(decrypt(DefaultKeys.APP_SECRET), decrypt(DefaultKeys.APP_KEY));
        UserContract contractClerk = new UserContract(decrypt(DefaultKeys.APP_SECRET), decrypt(DefaultKeys.APP_KEY));
        contracts.add(userContract);
        contracts.add(contractClerk);
        WdLogin.LoginConfig.LoginConfigBuilder loginConfigBuilder = WdLogin.LoginConfig
                .builder()
                .setContracts(contracts)
                .setWxLogin(true);
        WdLogin.getInstance()
                .registerPostProcessor(new PostProcessor() {
                    @Override
                    public void postSuccessProcess(LoginResponse response) {
                        // A successful login and a successful logout both notify AuthorityManager;
                        // on logout it receives the context that was passed to initLogin.
                        AuthorityManager.onLogin();
                    }
                })
                .registerLogoutProcessor(new LogoutProcessor() {
                    @Override
                    public void logoutSuccessProcess() {
                        AuthorityManager.onLogout(context);
                    }
                })
                .setAppName(decrypt(""))
                .setThirdPartAppId(new AppIdRegistry.AppIdEntry(decrypt(""), ""))
                .init(context, loginConfigBuilder.build());
    }

    /**
     * Decodes the given value with StringFogCodec before it is handed to the Thor or login
     * configuration.
     */
    private static String decrypt(String key) {
        Boolean hasFog = Boolean.FALSE;
        return StringFogCodec.decode(key, "");
    }

    private static void reserved(int value) {
    }

    private static boolean isPreviewEnabled() {
        return false;
    }

    public static void initReserved(Application application) {
    }
}
