package melrelor.service;

import java.util.Set;

/**
 * Entry point of the creative services, as the image pickers see it. It reads the same registry
 * that the creative SDK fills on start (see {@link ServiceRegistry}), so a service registered
 * there is found here too.
 */
public final class WDCreativeServiceManager {

    private static final WDCreativeServiceManager INSTANCE = new WDCreativeServiceManager();

    private WDCreativeServiceManager() {
    }

    public static WDCreativeServiceManager getInstance() {
        return INSTANCE;
    }

    /**
     * The live set of registered services (not a copy).
     */
    public Set<Service2> getServices() {
        return ServiceRegistry.getInstance().getServices();
    }

    public <T> T getService(String name) {
        return ServiceRegistry.getInstance().getService(name);
    }
}
