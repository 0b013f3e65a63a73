package framework.service;

import java.util.Set;

import melrelor.service.Service2;
import melrelor.service.ServiceRegistry;

/**
 * The creative services as components. It reads the registry the creative SDK fills on start
 * ({@link ServiceRegistry}), so pickers find the same launchers through either manager.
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
    public Set<Service2> getComponents() {
        return ServiceRegistry.getInstance().getServices();
    }
}
