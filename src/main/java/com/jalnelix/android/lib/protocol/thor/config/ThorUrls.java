package com.jalnelix.android.lib.protocol.thor.config;

import com.jalnelix.android.lib.protocol.thor.ThorManager;

/**
 * Thor URL utilities.
 */
public class ThorUrls {

    /**
     * Resolves {@code ${env}} placeholders in the given URL template
     * based on the environment configured in {@link ThorManager}.
     *
     * @param template URL template that may contain {@code ${env}}
     * @return URL with the placeholder replaced by {@code daily} (env 1) or {@code pre} (env 2);
     *         otherwise the placeholder is removed and a resulting {@code ..} collapsed to {@code .}
     */
    public static String resolveEnvTemplate(String template) {
        // Env is read on every call, so configuration changes apply immediately. A null template
        // throws NullPointerException.
        int env = ThorManager.getInstance().getConfiguration().getEnv();
        if (env == 1) {
            return template.replace("${env}", "daily");
        } else if (env == 2) {
            return template.replace("${env}", "pre");
        } else if (env == 3) {
            // Env 3 and any other value strip the placeholder: "api.${env}.example" becomes
            // "api..example", then "api.example". Every ".." in the template collapses, not only
            // this one.
            return template.replace("${env}", "").replace("..", ".");
        } else {
            return template.replace("${env}", "").replace("..", ".");
        }
    }

    /**
     * Returns the default thor host for the given environment.
     *
     * @param env environment value (1 and 2 select dedicated hosts)
     * @return thor host domain
     */
    public static String hostForEnv(int env) {
        if (env == 1) {
            return "thor.daily.example";
        } else if (env == 2) {
            return "thor.pre.example";
        } else {
            return "thor.example";
        }
    }
}
