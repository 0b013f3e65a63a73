/*
 * Orders a shared address list by ascending weight, so the lowest weight is tried first. It
 * adjusts weights from connection outcomes: a success resets the server to weight -1 and the entry
 * type, and each failure adds one, up to 10.
 */
package melrelor.link2;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 权重算法.
 * 成功连接权重提高；连接失败，权重下降
 */
public class WeightedServerStrategy implements ServerList {

    private List<ServerAddress> servers; // 有效服务器集合

    public WeightedServerStrategy(List<ServerAddress> servers) {
        this.servers = servers;
    }

    @Override
    public void addServer(ServerAddress server) {
        // 向主服务器移动
        server.connectCount = LinkServerConfig.TYPE_ENTRY;
        // -1 puts a server that just connected ahead of any server with weight 0 or more on the
        // next getServers.
        server.weight = -1;
    }

    @Override
    public void removeServer(ServerAddress server) {
        // 移除服务器，则权重降权. 失败多下降权重，如果连接成功 addServer 会把权重恢复
        if (server.weight < 10) {
            server.weight++;
        }
    }


    /**
     * 按权重值（从小到大）排序
     */
    @Override
    public List<ServerAddress> getServers() {
        if (null != servers && servers.size() > 1) {
            // Sorts the given list in place; in LinkServerConfig that is the cached serverList.
            // Equal weights keep their prior order.
            Collections.sort(servers, new Comparator<ServerAddress>() {

                @Override
                public int compare(ServerAddress one, ServerAddress other) {
                    return compareWeight(one, other);
                }

                public int compareWeight(ServerAddress one, ServerAddress other) {
                    if (one.weight > other.weight) {
                        return 1;
                    } else if (one.weight < other.weight) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
        }
        return servers;
    }
}
