/*
 * Delete parameters: type code 3, a target table and a ready-made where clause string.
 */
package melrelor.request;

public class DeleteRequest extends DbParams {
    public DeleteRequest(String table, String whereClause) {
        type = 3;
        this.table = table;
        this.whereClause = whereClause;
    }

    @Override
    public String getOperation() {
        return "delete";
    }
}
