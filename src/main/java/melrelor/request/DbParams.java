package melrelor.request;

/**
 * One database operation for the IM database worker: its kind (1 insert, 2 update, 3 delete,
 * 4 table query, 5 replace, 6 raw SQL), the table, and the where clause when it has one.
 */
public abstract class DbParams {
    public int type;
    public String table;
    public String whereClause;

    /**
     * The operation's name for logs and statistics.
     */
    public abstract String getOperation();
}
