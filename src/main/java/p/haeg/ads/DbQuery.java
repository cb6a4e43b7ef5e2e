package p.haeg.ads;

import android.content.ContentValues;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One statement on a table of the SDK's database: the rows it selects (a selection with `?` for
 * each value, and the values), and for an update or insert the values to write. With an order and
 * a limit, it selects only the first rows in that order.
 */
public class DbQuery {

    /**
     * sql is the text placed between the column and its "?".
     */
    public enum Operator {
        EQUAL("="),
        NOT_EQUAL("!=");

        final String sql;

        Operator(String sql) {
            this.sql = sql;
        }
    }

    public enum Order {
        ASCENDING("ASC"),
        DESCENDING("DESC");

        final String sql;

        Order(String sql) {
            this.sql = sql;
        }
    }

    @NonNull
    public final String table;
    @Nullable
    public final String selection;
    @Nullable
    public final String[] args;
    /**
     * Not final: setValues swaps in the values for a later write.
     */
    @Nullable
    public ContentValues values;
    @Nullable
    public final String orderBy;
    public final int limit;

    private DbQuery(@NonNull String table, @Nullable String selection, @Nullable String[] args, @Nullable ContentValues values, @Nullable Order order, @Nullable String orderBy, int limit) {
        this.table = table;
        this.selection = selection;
        this.args = args;
        this.values = values;
        // Kept only when both order and column are given. For example "ts" with DESCENDING gives
        // "ts DESC".
        this.orderBy = order != null && orderBy != null ? orderBy + " " + order.sql : null;
        this.limit = limit;
    }

    /**
     * The rows where each column equals its value, and the values to write there.
     */
    public DbQuery(@NonNull String table, @NonNull String[] columns, @NonNull String[] args, @Nullable ContentValues values) {
        // A limit of 0 means no limit. Columns and args pair up by position, so they must have the
        // same length.
        this(table, where(columns, Operator.EQUAL), args, values, null, null, 0);
    }

    /**
     * The first rows, at most limit, in the given order, where each column compares to its value
     * by the operator.
     */
    public DbQuery(@NonNull String table, @NonNull String[] columns, @NonNull String[] args, @NonNull Operator operator, @NonNull Order order, @NonNull String orderBy, int limit) {
        this(table, where(columns, operator), args, null, order, orderBy, limit);
    }

    /**
     * A range: the rows whose first column is at least the first value and whose second column is
     * at most the second.
     */
    public DbQuery(@NonNull String table, @NonNull String[] columns, @NonNull String[] args) {
        // Needs at least two columns and two args. Columns {"ts", "ts"} with args {"100", "200"}
        // select 100 <= ts <= 200.
        this(table, columns[0] + " >= ? AND " + columns[1] + " <= ?", args, null, null, null, 0);
    }

    public DbQuery(@NonNull String table, @NonNull StringBuilder selection, @NonNull String[] args, @Nullable ContentValues values, @NonNull Order order, @NonNull String orderBy, int limit) {
        this(table, selection.toString(), args, values, order, orderBy, limit);
    }

    public void setValues(@Nullable ContentValues values) {
        this.values = values;
    }

    /**
     * The selection of an update or delete: with a limit, only the rows of that many ids first in
     * the order.
     */
    @Nullable
    String limitedSelection() {
        // With a limit of 0 or below, the whole selection applies.
        if (limit <= 0) {
            return selection;
        }
        // SQLite's UPDATE and DELETE take no ORDER BY or LIMIT unless it was built with an option
        // for them. The limit therefore goes into a subquery on _id, and the table must have an
        // _id column.
        return "_id IN (SELECT _id FROM " + table + " WHERE " + selection + " ORDER BY " + orderBy + " LIMIT " + limit + ")";
    }

    @NonNull
    private static String where(@NonNull String[] columns, @NonNull Operator operator) {
        StringBuilder where = new StringBuilder();
        for (String column : columns) {
            // Columns {"a", "b"} with EQUAL give "a = ? AND b = ?".
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append(column).append(' ').append(operator.sql).append(" ?");
        }
        return where.toString();
    }
}
