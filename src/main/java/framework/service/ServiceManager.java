/*
 * Eagerly created process-wide registry that stores each service twice: in a map keyed by name and
 * in a set. register, unregister and remove update both collections. getService looks a service up
 * by name, casts it to the caller's type, and scans the set when the key is missing.
 */
package framework.service;

import androidx.collection.ArrayMap;

import java.util.HashSet;
import java.util.Set;

/**
 * Service中心管理类
 *
 */
public class ServiceManager {
    private final ArrayMap<String, Service2> servicesByName;
    private final Set<Service2> services;

    private static ServiceManager instance;

    static {
        instance = new ServiceManager();
    }

    private ServiceManager() {
        servicesByName = new ArrayMap<String, Service2>(); // key -> service name, value -> service
        services = new HashSet<Service2>();
    }

    public static ServiceManager getInstance() {
        return instance;
    }

    /**
     * 注册一个service
     *
     * @param service 一个非空的Service对象
     */
    public void register(Service2 service) {
        // Names are unique: a second service with an already registered name is ignored, and the
        // first one stays.
        if (service == null) {
            throw new NullPointerException("service must not be null!");
        }
        if (servicesByName.containsKey(service.getServiceName())) {
            return;
        }
        services.add(service);
        servicesByName.put(service.getServiceName(), service);
    }

    /**
     * 根据名称解绑一个service
     *
     */
    public void unregister(String serviceName) {
        // An unknown name leaves both collections unchanged.
        Service2 service = servicesByName.get(serviceName);
        if (service != null) {
            services.remove(service);
        }
        servicesByName.remove(serviceName);
    }

    public void remove(Service2 service) {
        if (service == null || service.getServiceName() == null) {
            return;
        }
        unregister(service.getServiceName());
    }

    public void clear() {
        servicesByName.clear();
        services.clear();
    }

    /**
     * The cast to T is unchecked, so a wrong expected type fails with ClassCastException where the
     * caller uses the result. The fallback scan compares each service's current getServiceName,
     * not the key it was registered under.
     */
    public <T> T getService(String serviceName) {
        if (serviceName == null) {
            throw new NullPointerException("service name must not be null!");
        }
        Service2 service;
        if ((service = servicesByName.get(serviceName)) == null) {
            //couldn't find by name -> search manually
            for (Service2 tmp : services) {
                if (serviceName.equals(tmp.getServiceName())) {
                    @SuppressWarnings("unchecked")
                    T serv = (T) tmp;
                    return serv;
                }
            }
            return null;
        }
        @SuppressWarnings("unchecked")
        T serv = (T) service;
        return serv;
    }

    /**
     * Returns the live set, not a copy, so changes made through it alter the manager's set but not
     * its name map.
     */
    public Set<Service2> getServices() {
        return services;
    }
}
