package melrelor.dbresult;

import melrelor.result.Result2;

/**
 * Result of one IM database operation, as the database manager fills it: success, and the data
 * of a query or the row count of a delete/update. It is a {@link Result2}, so it can be set on a
 * request and read back by the stores.
 */
public class Result<T> extends Result2<T> {
}
