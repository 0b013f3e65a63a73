/*
 * A service identified by a name string, with a shutdown hook.
 */
package melrelor.service;

public interface Service2 {

  String getServiceName();

  void shutdown();
}
