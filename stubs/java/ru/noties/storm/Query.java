// Stand-in for the Storm ORM (not served by any registry): a selection on one stored class.
package ru.noties.storm;

public class Query {

    final Class<?> type;
    String where;

    public Query(Class<?> type) {
        this.type = type;
    }

    /** Sets the SQL condition that selects the rows. */
    public Query where(String where) {
        this.where = where;
        return this;
    }
}
