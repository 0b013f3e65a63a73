package melrelor.request;

/**
 * One database operation for the IM database worker: its kind (1 insert, 2 update, 3 delete,
 * 4 table query, 5 replace, 6 raw SQL) and the table it works on.
 */
public abstract class DbParams {
    public int type;
    public String table;
    /**
     * The clause a delete applies.
     */
    public String whereClause;
    /**
     * The filter of a query, reported with slow queries.
     */
    public String where;
    /**
     * Values bound to the '?' placeholders of the where clause or query; null when it has none.
     */
    public String[] whereArgs;

    /**
     * The operation's name for logs and statistics.
     */
    public abstract String getOperation();
}
