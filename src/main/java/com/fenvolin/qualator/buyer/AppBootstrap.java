/*
 * Starts the app's shared services through initAll in a fixed order: environment, config center,
 * HTTP DNS and its config hookup, Thor, then login. The environment has to be set first, because
 * initHttpDNS and initThor both branch on EnvController's current environment. Debug mode, read
 * through BPluginDebugUtil, decides whether an environment is set at all and turns on extra
 * behaviour in the later steps. Each method is static and can also be called on its own, and keys,
 * contracts and names pass through stringFogDecode before use.
 */
package com.fenvolin.qualator.buyer;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.env.EnvController;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.jalnelix.android.lib.protocol.thor.ThorAccountErrorHandler;
import com.jalnelix.android.lib.protocol.thor.ThorConfiguration;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.extension.ThorChromiumLibraryLoader;
import com.jalnelix.login.WdLogin;
import com.jalnelix.login.constants.AppIdRegistry;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.login.model.response.UserContract;
import com.jalnelix.login.processor.LogoutProcessor;
import com.jalnelix.login.processor.PostProcessor;
import com.qualator.configcenter.ConfigCenter;
import com.qualator.httpdns.core.CoreDNS;
import com.qualator.httpdns.core.HttpDNSConfiguration;
import framework.net.HttpDnsManager;

import java.util.ArrayList;
import java.util.List;

public final class AppBootstrap {
    /**
     * OnLine is requested here, but initEnv only applies it in debug mode. Moving initEnv below
     * initHttpDNS or initThor would let them read the environment before it is set. Thor gets null
     * for its permission key and both states.
     */
    public static void initAll(Application application) {
        initEnv(application, EnvController.Env.OnLine.name());
        initConfig(application);
        initHttpDNS(application);
        configHttpDNS();
        initThor(application, null, null, null);
        initNoop(application);
        initLogin(application);
    }

    public static void initNoop(Application application) {

    }

    /**
     * 初始化HttpDns
     */
    public static void initHttpDNS(Application application) {
        int env;
        boolean isInit;
        // Daily maps to env 1 and Pre to env 2, and both are enabled. OnLine and any other value
        // share env 3 and stay disabled unless debug mode is on, so an OnLine build outside debug
        // ends with setEnabled(false).
        if (EnvController.getInstance().getCurrentEnv() == EnvController.Env.Daily) {
            env = 1;
            isInit = true;
        } else if (EnvController.getInstance().getCurrentEnv() == EnvController.Env.Pre) {
            env = 2;
            isInit = true;
        } else if (EnvController.getInstance().getCurrentEnv() == EnvController.Env.OnLine) {
            env = 3;
            isInit = false;
        } else {
            env = 3;
            isInit = false;
        }
        HttpDNSConfiguration configuration = HttpDNSConfiguration.newBuilder()
                .setEnv(env)
                .setEnabled(isInit || BPluginDebugUtil.isDebug())
                .setPriority(1)
                .setTimeout(2)
                .build();
        CoreDNS.getInstance().init(application.getApplicationContext(), configuration);
    }

    /**
     * 配置HttpDns
     */
    public static void configHttpDNS() {
        // initAll calls this only after initHttpDNS has initialised CoreDNS.
        HttpDnsManager.applyConfig(null);
        HttpDnsManager.registerConfigListener();
    }

    /**
     * 初始化Thor
     */
    public static void initThor(Application application, String permissionsKey, String refuseState, String grantedState) {
        String appKey;
        String appSecret;
        String encryptKey;
        boolean debug;
        int thorEnv;
        // Uses the same mapping as initHttpDNS: Daily is 1, Pre is 2, and OnLine or anything else
        // is 3. debug is true only for Daily and Pre, and each branch decodes its own key, secret
        // and encryption key.
        if (EnvController.getInstance().getCurrentEnv() == EnvController.Env.Daily) {
            appKey = stringFogDecode("");
            appSecret = stringFogDecode("");
            encryptKey = stringFogDecode("");
            debug = true;
            thorEnv = 1;
        } else if (EnvController.getInstance().getCurrentEnv() == EnvController.Env.Pre) {
            appKey = stringFogDecode("");
            appSecret = stringFogDecode("");
            encryptKey = stringFogDecode("");
            debug = true;
            thorEnv = 2;
        } else if (EnvController.getInstance().getCurrentEnv() == EnvController.Env.OnLine) {
            appKey = stringFogDecode("");
            appSecret = stringFogDecode("");
            encryptKey = stringFogDecode("");
            debug = false;
            thorEnv = 3;
        } else {
            appKey = stringFogDecode("");
            appSecret = stringFogDecode("");
            encryptKey = stringFogDecode("");
            debug = false;
            thorEnv = 3;
        }

        // Encryption is the inverse of the effective debug flag. A Daily or Pre environment, or
        // any build where BPluginDebugUtil reports debug, gets debug(true) and encrypt(false).
        // Only OnLine or an unknown environment outside debug mode gets encrypt(true). The three
        // permission values are passed through as given.
        ThorConfiguration configuration = ThorConfiguration.newBuilder()
                .env(thorEnv)
                .debug(debug || BPluginDebugUtil.isDebug())
                .apm(4)
                .channel(2)
                .json(1)
                .login(3)
                .locate(1)
                .httpdns(true)
                .encrypt(!debug && !BPluginDebugUtil.isDebug())
                .appKey(appKey)
                .appSecret(appSecret)
                .encryptKey(encryptKey)
                .accountHandler(ThorAccountErrorHandler.DEFAULT)
                .libraryLoader(new ThorChromiumLibraryLoader())
                .setPermissionsKey(permissionsKey)
                .setGrantedState(grantedState)
                .setRefuseState(refuseState)
                .build();
        ThorManager.getInstance().init(application, configuration);
    }

    /**
     * 初始化环境
     */
    public static void initEnv(Application application, String envName) {
        // Debug state is synced from the application first because it gates the whole method.
        // Outside debug mode EnvController is left untouched.
        BPluginDebugUtil.synIsDebug(application);
        if (BPluginDebugUtil.isDebug()) {
            // Pre is the fallback. An empty or unrecognised envName such as "Test" keeps Pre,
            // while "Daily" selects Daily. Matching uses equals, so it is exact and
            // case-sensitive.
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
    public static void initConfig(Application application) {
        ConfigCenter.getInstance().init(application);
    }

    /**
     * 初始化登录
     */
    public static void initLogin(final Context context) {
        // Two contracts are added in order, wx then qq, and each is built from a pair of decoded
        // strings.
        List<UserContract> userContracts = new ArrayList<>();
        UserContract wxUserContract = new UserContract(stringFogDecode(""), stringFogDecode(""));
        UserContract qqUserContract = new UserContract(stringFogDecode(""), stringFogDecode(""));
        userContracts.add(wxUserContract);
        userContracts.add(qqUserContract);
        WdLogin.LoginConfig.LoginConfigBuilder builder = WdLogin.LoginConfig.builder().setContracts(userContracts);
        // Both processors are registered on the WdLogin singleton before init runs with the built
        // config. A successful login calls AuthorityManager.onLogin, and a successful logout calls
        // onLogout with the context captured here, which is why the parameter is final.
        WdLogin.getInstance().registerPostProcessor(new PostProcessor() {
            @Override
            public void postSuccessProcess(LoginResponse response) {
                AuthorityManager.onLogin();
            }
        }).registerLogoutProcessor(new LogoutProcessor() {
            @Override
            public void logoutSuccessProcess() {
                AuthorityManager.onLogout(context);
            }
        })
                .setAppName(stringFogDecode(""))
                .setThirdPartAppId(new AppIdRegistry.AppIdEntry(stringFogDecode(""), ""))
                .init(context, builder.build());
    }

    /**
     * Decodes a string obfuscated by StringFog.
     */
    private static String stringFogDecode(String value) {
        if (Boolean.FALSE) {
            consume(alwaysFalse() ? 1 : 0);
        }
        // Returns whatever StringFogCodec.decode gives for the value. Every key, secret, contract
        // and app name in this class comes through here.
        return com.jalnelix.android.lib.stringfog.StringFogCodec.decode(value, "");
    }

    private static void consume(int value) {
    }

    private static boolean alwaysFalse() {
        return false;
    }
}
