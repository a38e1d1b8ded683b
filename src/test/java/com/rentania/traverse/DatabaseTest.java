/*
 * Exercises the Database API against one database opened in a temporary folder before the first
 * test and closed after the last, so all tests share its contents. Each test uses its own labels
 * and index names, so committed data from one test does not change the counts or index lists
 * another checks, whatever the run order. Reads go through column, which runs each query in a
 * throwaway transaction. The persistence test opens a database of its own, so closing it leaves
 * the shared one open.
 */
package com.rentania.traverse;

import static org.junit.Assert.*;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatabaseTest {

    @ClassRule public static TemporaryFolder folder = new TemporaryFolder();
    private static Database db;

    @BeforeClass public static void open() throws IOException {
        db = Database.open(folder.newFolder().getPath());
    }

    @AfterClass public static void close() { db.close(); }

    /**
     * Keeps only the first value of each row, so it suits one-column queries; toList builds the
     * list before the transaction closes, and the transaction is never committed, so a read leaves
     * nothing behind.
     */
    private static List<Object> column(String query) {
        try (Transaction tx = db.begin()) {
            return tx.execute(query).data().stream().map(row -> row.values().iterator().next()).toList();
        }
    }

    @Test public void committedDataIsThereAfterFlushCloseAndReopen() throws IOException {
        String path = folder.newFolder().getPath();
        Database d = Database.open(path);
        try (Transaction tx = d.begin()) { tx.execute("CREATE (:Kept)"); tx.commit(); }
        d.flush();
        d.close();
        // Once closed, the Database object refuses new transactions with this message, so the
        // check below must go through a fresh open of the same path.
        assertEquals("database is closed", assertThrows(IllegalStateException.class, d::begin).getMessage());
        // Resources close in reverse order, so the transaction ends before the reopened database
        // does.
        try (Database again = Database.open(path); Transaction tx = again.begin()) {
            assertEquals(1, tx.execute("MATCH (n:Kept) RETURN n").getRowCount());
        }
    }

    @Test(expected = SecurityException.class) public void licensedOpenIsRefused() throws IOException {
        Database.openLicensed(folder.newFolder().getPath(), "any-key");
    }

    /**
     * Never committed, so both Person nodes and the edge vanish when the transaction closes. The
     * stats count 2 nodes, 1 edge and 1 property, because only the first Person gets name; integer
     * values such as the literal 1 and the stat counts are expected as Long.
     */
    @Test public void queryGivesColumnsRowsAndStats() {
        try (Transaction tx = db.begin()) {
            QueryResult r = tx.execute("CREATE (a:Person {name: $name})-[:KNOWS]->(:Person) "
                    + "RETURN a.name AS name, 1 AS one", Map.of("name", "Al"));
            assertEquals(List.of("name", "one"), r.getColumns());
            assertEquals(List.of(Map.of("name", "Al", "one", 1L)), r.data());
            assertEquals(Map.of("nodesCreated", 2L, "nodesDeleted", 0L, "edgesCreated", 1L,
                    "edgesDeleted", 0L, "propertiesSet", 1L), r.getStats());
        }
    }

    @Test public void commitKeepsWritesAndAbortOrCloseDropsThem() {
        try (Transaction tx = db.begin()) { tx.execute("CREATE (:Ended)"); tx.commit(); }
        try (Transaction tx = db.begin()) { tx.execute("CREATE (:Ended)"); tx.abort(); }
        try (Transaction tx = db.begin()) { tx.execute("CREATE (:Ended)"); }
        // Of the three Ended nodes, only the committed one survives, so the count is 1 as a Long.
        assertEquals(List.of(1L), column("MATCH (n:Ended) RETURN count(n)"));
    }

    @Test public void bulkLoadIsSeenAfterCommitAndDroppedOtherwise() {
        try (BulkWriter w = db.bulkWriter()) {
            long a = w.createNode(new String[] {"City", "Port"}, Map.of("name", "Oslo"));
            long b = w.createNode(new String[] {"City"});
            long e = w.createEdge(a, b, "ROAD", Map.of("km", 5));
            w.commit();
            assertEquals(List.of(List.of(a, e, b, 5, "Oslo")),
                    column("MATCH (a:Port)-[r:ROAD]->(b:City) RETURN [id(a), id(r), id(b), r.km, a.name]"));
        }
        try (BulkWriter w = db.bulkWriter()) { w.createNode(new String[] {"City"}); w.abort(); }
        try (BulkWriter w = db.bulkWriter()) { w.createNode(new String[] {"City"}); }
        // The aborted writer's node and the node of the writer closed without commit are both
        // dropped, leaving only a and b: count 2.
        assertEquals(List.of(2L), column("MATCH (n:City) RETURN count(n)"));
    }

    @Test public void indexChangesTakeEffectAtCommit() {
        try (BulkWriter w = db.bulkWriter()) {
            w.createIndex("harbour_name", "Harbour", "name");
            w.createEdgeIndex("ferry_minutes", "FERRY", "minutes");
            // The overload without a property is called here, but only the two named indexes are
            // checked after commit.
            w.createEdgeIndex("ferry_types", "FERRY");
            // Index changes queued in the writer stay invisible until commit.
            assertFalse(column("SHOW INDEXES YIELD name").contains("harbour_name"));
            w.commit();
        }
        assertTrue(column("SHOW INDEXES YIELD name").containsAll(List.of("harbour_name", "ferry_minutes")));
        // A drop also waits for the commit of the writer that queued it.
        try (BulkWriter w = db.bulkWriter()) { w.dropEdgeIndex("ferry_minutes"); w.commit(); }
        assertFalse(column("SHOW INDEXES YIELD name").contains("ferry_minutes"));
    }

    @Test public void finishedTransactionOrWriterRefusesCallsAndRejectedQueryThrows() {
        Transaction tx = db.begin();
        // A query the engine rejects surfaces as an unchecked exception, and the transaction can
        // still be aborted afterwards.
        assertThrows(RuntimeException.class, () -> tx.execute("NOT A QUERY"));
        tx.abort();
        assertEquals("transaction already finished",
                assertThrows(IllegalStateException.class, () -> tx.execute("RETURN 1")).getMessage());
        BulkWriter w = db.bulkWriter();
        // A writer committed with no work still counts as finished, so any later call on it fails.
        w.commit();
        assertEquals("bulk writer already finished",
                assertThrows(IllegalStateException.class, () -> w.dropEdgeIndex("i")).getMessage());
    }
}
