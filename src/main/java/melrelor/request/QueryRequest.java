/*
 * Raw SQL query parameters with type code 6, reported as "query".
 */
package melrelor.request;

public class QueryRequest extends DbParams {
    public String sql;

    public QueryRequest(String sql) {
        type = 6;
        this.sql = sql;
    }

    @Override
    public String getOperation() {
        return "query";
    }
}
