package melrelor.logstore;

import com.jalnelix.android.lib.ut.bean.LogEntry;

import java.util.List;

/**
 * 埋点消息仓库
 */
public interface LogStore<T> {

    /**
     * 获取指定数量的上报消息
     *
     * @param count 获取的数量
     * @return 消息列表
     */
    List<T> fetch(int count);

    /**
     * 埋点消息入库
     *
     * @param entry    单条埋点对象
     * @param callback 入库结果回调
     */
    void commit(T entry, CommitCallback callback);

    /**
     * 仓库是否为空
     *
     * @return 是否为空
     */
    boolean isEmpty();

    /**
     * 删除单条埋点消息
     *
     * @param entry 单条埋点对象
     * @return 删除成功 - true
     */
    boolean save(T entry);

    /**
     * 批量删除埋点消息
     *
     * @param entries 埋点对象列表
     * @return 删除成功 - true
     */
    boolean saveAll(List<T> entries);

    /**
     * 查询仓库所有
     *
     * @return 全量的埋点对象
     */
    List<T> getAll();


    /**
     * Result of a commit. In LogRouter a false from the mmap store sends the same entry on to the
     * database, so false must mean the entry was not stored.
     */
    interface CommitCallback {
        void onCommitted(boolean success, LogEntry entry);
    }
}
