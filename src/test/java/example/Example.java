/*
 * Shows the usual order of calls: open the database at args[0], bulk-load two cities joined by a
 * road plus a name index, commit, then query the roads from Oslo with a named parameter, print
 * each row and the stats, and flush before closing.
 */
package example;

import com.rentania.traverse.BulkWriter;
import com.rentania.traverse.Database;
import com.rentania.traverse.QueryResult;
import com.rentania.traverse.Transaction;
import java.util.Map;

public class Example {

    public static void main(String[] args) {
        try (Database db = Database.open(args[0])) {
            try (BulkWriter writer = db.bulkWriter()) {
                long oslo = writer.createNode(new String[] {"City"}, Map.of("name", "Oslo"));
                long bergen = writer.createNode(new String[] {"City"}, Map.of("name", "Bergen"));
                writer.createEdge(oslo, bergen, "ROAD", Map.of("km", 463));
                writer.createIndex("city_name", "City", "name");
                writer.commit();
            }
            // This transaction only reads, so closing it without commit loses nothing.
            try (Transaction tx = db.begin()) {
                QueryResult result = tx.execute("MATCH (a:City {name: $from})-[r:ROAD]->(b) "
                        + "RETURN a.name AS from, b.name AS to, r.km AS km", Map.of("from", "Oslo"));
                for (Map<String, Object> row : result) System.out.println(row);
                System.out.println(result.getStats());
            }
            db.flush();
        }
    }
}
