/*
 * Raw SQL query parameters with type code 4, the only type SlowSqlTask reports on.
 */
package melrelor.request;

public class TableQueryRequest extends DbParams {
    public String sql;

    public TableQueryRequest(String sql) {
        type = 4;
        this.sql = sql;
    }

    @Override
    public String getOperation() {
        return "query";
    }
}
