/*
 * Holds the process-wide backend environment (OnLine, Pre or Daily), persisted under the "env" key
 * of a private SharedPreferences file. env starts as OnLine and is replaced when initEnv reads the
 * stored name. setEnv stores a new name and then kills the process, so the next start's initEnv
 * picks it up.
 */
package com.fenvolin.env;

import android.app.Application;
import android.content.Context;
import android.os.Process;

public class EnvController {

    private static class InstanceHolder {
        private static final EnvController instance = new EnvController();
    }
    private static final String KEY = "env";

    private Env env;

    private EnvController(){
        env = Env.OnLine;
    }

    public static EnvController getInstance() {
        return InstanceHolder.instance;
    }

    @Deprecated
    public static EnvController getInstance(Context context){
        return InstanceHolder.instance;
    }

    public void initEnv(Application application) {
        initEnv(application,Env.OnLine);
    }

    public void initEnv(Application application, Env defaultEnv) {
        try {
            // valueOf throws for a stored string that is not an enum name, and a null defaultEnv
            // throws too. Either way the catch falls back to OnLine, not to defaultEnv.
            env = Env.valueOf(application.getSharedPreferences(KEY, Context.MODE_PRIVATE).getString(KEY, defaultEnv.name()));
        } catch (Exception e) {
            e.printStackTrace();
            env = Env.OnLine;
        }
    }

    public void setEnv(Context context,Env newEnv) {
        // Choosing the current environment again writes nothing and keeps the process alive.
        if(env==newEnv)return;
        // clear() drops every other key in this preferences file. commit() writes synchronously,
        // so the value is on disk before the kill below.
        context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit().clear().putString(KEY, newEnv.name()).commit();

        new Throwable("EnvironmentCompat will kill the process for applying the new environment.").fillInStackTrace()
                .printStackTrace();
        // env is not updated in memory because the process ends here.
        Process.killProcess(Process.myPid());
    }

    public Env getCurrentEnv(){
        return env;
    }

    public Env getEnv(){
        return getCurrentEnv();
    }

    public enum Env {
        OnLine,
        Pre,
        Daily,
    }

}
