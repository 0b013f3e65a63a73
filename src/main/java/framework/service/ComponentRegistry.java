/*
 * Process-wide registry of CreativeService objects, reached through getInstance. Each service is
 * kept both in a set, returned by getServices, and in a map keyed by name that is used for
 * lookups. register, unregister and clear update both collections together.
 */
package framework.service;

import androidx.collection.ArrayMap;

import java.util.HashSet;
import java.util.Set;

public class ComponentRegistry {
    
    /**
     * Created eagerly when the class loads.
     */
    private static ComponentRegistry INSTANCE = new ComponentRegistry();
    
    private final Set<CreativeService> services;
    private final ArrayMap<String, CreativeService> servicesByName;
    
    private ComponentRegistry() {
        this.services = new HashSet<>();
        this.servicesByName = new ArrayMap<>();
    }
    
    public static ComponentRegistry getInstance() {
        return INSTANCE;
    }
    
    /**
     * 注册服务
     */
    public void register(final CreativeService service) {
        if (service == null) {
            throw new NullPointerException("service must not be null!");
        }
        // The first registration of a name wins: a later service with the same name is ignored,
        // not swapped in.
        if (this.servicesByName.containsKey(service.getName())) {
            
            return;
        }
        
        this.services.add(service);
        this.servicesByName.put(service.getName(), service);
    }
    
    /**
     * 取消注册服务
     */
    public void unregister(final String serviceName) {
        // The name is removed from the map even when no service is found, so unknown names are
        // harmless.
        CreativeService cs = this.servicesByName.get(serviceName);
        if (cs != null) {
            services.remove(cs);
        }
        this.servicesByName.remove(serviceName);
    }
    
    /**
     * 取消注册服务
     */
    public void unregister(final CreativeService service) {
        if (service != null && service.getName() != null) {
            this.unregister(service.getName());
        }
    }
    
    /**
     * 从注册表中清除所有的服务
     */
    public void clear() {
        this.servicesByName.clear();
        this.services.clear();
    }
    
    /**
     * 通过名称查找服务
     */
    @SuppressWarnings("unchecked")
    public <T> T find(final String serviceName) {
        if (serviceName == null) {
            throw new NullPointerException("service name must not be null!");
        }
        if (this.servicesByName.get(serviceName) == null) {
            for (final CreativeService service : this.services) {
                if (serviceName.equals(service.getName())) {
                    return (T) service;
                }
            }
            return null;
        } else {
            return (T) this.servicesByName.get(serviceName);
        }
    }
    
    /**
     * 返回已注册的所有服务
     */
    public Set<CreativeService> getServices() {
        // Returns the live set, not a copy: a caller's changes alter the registry and leave the
        // name map out of step.
        return services;
    }
}
