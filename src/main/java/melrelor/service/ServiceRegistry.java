/*
 * Process-wide registry of Service2 instances, kept both in a set and in a name-to-service map
 * that register, unregister and clear update together. The first service registered under a name
 * wins, and later ones with the same name are ignored. Lookups return the service cast to whatever
 * type the caller assigns it to.
 */
package melrelor.service;

import androidx.collection.ArrayMap;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class ServiceRegistry {

  private static ServiceRegistry sInstance = new ServiceRegistry();
  private final Set<Service2> services = new HashSet<>();
  private final ArrayMap<String, Service2> servicesByName = new ArrayMap<>();

  private ServiceRegistry() {
  }

  public static ServiceRegistry getInstance() {
    return sInstance;
  }

  public void register(Service2 service) {
    Objects.requireNonNull(service, "service must not be null!");

    if (servicesByName.containsKey(service.getServiceName())) {
      return;
    }

    services.add(service);
    servicesByName.put(service.getServiceName(), service);
  }

  public void unregister(String name) {
    Service2 serviceInRegistry = servicesByName.get(name);
    if (serviceInRegistry != null) {
      services.remove(serviceInRegistry);
    }
    servicesByName.remove(name);
  }

  public void unregisterService(Service2 service) {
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
   * The cast is unchecked, so asking for the wrong type fails with ClassCastException at the
   * caller's assignment, not here.
   */
  @SuppressWarnings("unchecked")
  public <T> T getService(String name) {
    Objects.requireNonNull(name, "service name must not be null!");

    // fall back to scanning the registered services when the name lookup misses
    if (servicesByName.get(name) == null) {
      for (Service2 service : services) {
        if (name.equals(service.getServiceName())) {
          return (T) service;
        }
      }
      return null;
    } else {
      return (T) servicesByName.get(name);
    }
  }

  /**
   * Returns the internal set itself, so changes made through it bypass servicesByName.
   */
  public Set<Service2> getServices() {
    return services;
  }
}
