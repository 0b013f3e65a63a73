/*
 * A DbRequest whose getParser returns null, for operations with no rows to parse.
 */
package melrelor.dispatch;

import melrelor.request.DbParams;

public class NoResultRequest extends DbRequest<Object> {
    public NoResultRequest(DbParams operation) {
        super(operation);
    }

    @Override
    public CursorParser getParser() {
        return null;
    }
}
