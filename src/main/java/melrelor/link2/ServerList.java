/*
 * Contract for listing, adding and removing server addresses.
 */
package melrelor.link2;

import java.util.List;

public interface ServerList {
    List<ServerAddress> getServers();

    void addServer(ServerAddress server);

    void removeServer(ServerAddress server);
}
