/*
 * Holds the column names, the rows (each a map keyed by column name) and the long-valued
 * statistics of one result, as returned by Transaction.execute.
 */
package com.rentania.traverse;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QueryResult implements Iterable<Map<String, Object>> {

    private final String[] columns;
    private final List<Map<String, Object>> rows;
    private final Map<String, Long> stats;

    QueryResult(String[] columns, List<Map<String, Object>> rows,
                Map<String, Long> stats) {
        this.columns = columns;
        // Null rows or stats become empty collections, so getRowCount, iteration and getStats need
        // no null checks.
        this.rows = rows != null ? rows : Collections.emptyList();
        this.stats = stats != null ? stats : Collections.emptyMap();
    }

    public List<String> getColumns() {
        // Returns a read-only view backed by the stored array, not a copy.
        return Collections.unmodifiableList(Arrays.asList(columns));
    }

    public int getRowCount() {
        return rows.size();
    }

    public Map<String, Long> getStats() {
        return Collections.unmodifiableMap(stats);
    }

    public List<Map<String, Object>> data() {
        return Collections.unmodifiableList(rows);
    }

    @Override
    public Iterator<Map<String, Object>> iterator() {
        return rows.iterator();
    }

    @Override
    public String toString() {
        return "QueryResult{columns=" + Arrays.toString(columns) +
               ", rows=" + rows.size() + "}";
    }
}
