/* Stand-in for the native Traverse engine: runs each call from stubs/traverse.c in embedded Neo4j. */
package com.rentania.traverse;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.neo4j.dbms.api.DatabaseManagementService;
import org.neo4j.dbms.api.DatabaseManagementServiceBuilder;
import org.neo4j.graphdb.GraphDatabaseService;
import org.neo4j.graphdb.Label;
import org.neo4j.graphdb.RelationshipType;
import org.neo4j.graphdb.Transaction;
import org.neo4j.kernel.impl.transaction.log.checkpoint.CheckPointer;
import org.neo4j.kernel.impl.transaction.log.checkpoint.SimpleTriggerInfo;
import org.neo4j.kernel.internal.GraphDatabaseAPI;

final class StandIn {

    private record Bulk(GraphDatabaseService db, Transaction tx, List<String> indexChanges) {}

    private static final Map<Long, Object> open = new HashMap<>();
    private static long lastHandle;

    private static long keep(Object o) { open.put(++lastHandle, o); return lastHandle; }

    private static GraphDatabaseService db(long h) {
        return ((DatabaseManagementService) open.get(h)).database("neo4j");
    }

    private static Map<String, Object> map(String[] keys, Object[] values) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; keys != null && i < keys.length; i++) m.put(keys[i], values[i]);
        return m;
    }

    static long Database_nativeOpen(String path) {
        return keep(new DatabaseManagementServiceBuilder(Path.of(path)).build());
    }

    static long Database_nativeOpenLicensed(String path, String key) {
        throw new SecurityException("licence refused");
    }

    static long Database_nativeBegin(long h) { return keep(db(h).beginTx()); }

    static long Database_nativeBulkWriter(long h) {
        return keep(new Bulk(db(h), db(h).beginTx(), new ArrayList<>()));
    }

    static void Database_nativeFlush(long h) throws IOException {
        ((GraphDatabaseAPI) db(h)).getDependencyResolver().resolveDependency(CheckPointer.class)
                .forceCheckPoint(new SimpleTriggerInfo("flush"));
    }

    static void Database_nativeClose(long h) { ((DatabaseManagementService) open.remove(h)).shutdown(); }

    static QueryResult Transaction_nativeExecute(long h, String query, String[] keys, Object[] values) {
        var result = ((Transaction) open.get(h)).execute(query, map(keys, values));
        List<Map<String, Object>> rows = new ArrayList<>();
        result.forEachRemaining(rows::add);
        var s = result.getQueryStatistics();
        return new QueryResult(result.columns().toArray(new String[0]), rows, Map.of(
                "nodesCreated", (long) s.getNodesCreated(), "nodesDeleted", (long) s.getNodesDeleted(),
                "edgesCreated", (long) s.getRelationshipsCreated(),
                "edgesDeleted", (long) s.getRelationshipsDeleted(), "propertiesSet", (long) s.getPropertiesSet()));
    }

    static void Transaction_nativeCommit(long h) { ((Transaction) open.remove(h)).commit(); }

    static void Transaction_nativeAbort(long h) { ((Transaction) open.remove(h)).close(); }

    static long BulkWriter_nativeCreateNode(long h, String[] labels, String[] keys, Object[] values) {
        var node = ((Bulk) open.get(h)).tx()
                .createNode(Arrays.stream(labels).map(Label::label).toArray(Label[]::new));
        map(keys, values).forEach(node::setProperty);
        return node.getId();
    }

    static long BulkWriter_nativeCreateEdge(long h, long source, long target, String edgeType,
                                            String[] keys, Object[] values) {
        var tx = ((Bulk) open.get(h)).tx();
        var edge = tx.getNodeById(source).createRelationshipTo(tx.getNodeById(target),
                RelationshipType.withName(edgeType));
        map(keys, values).forEach(edge::setProperty);
        return edge.getId();
    }

    static void BulkWriter_nativeCreateIndex(long h, String name, String label, String property) {
        change(h, "CREATE INDEX `" + name + "` FOR (n:`" + label + "`) ON (n.`" + property + "`)");
    }

    static void BulkWriter_nativeCreateEdgeIndex(long h, String name, String edgeType, String property) {
        change(h, property == null
                ? "CREATE LOOKUP INDEX `" + name + "` IF NOT EXISTS FOR ()-[r]-() ON EACH type(r)"
                : "CREATE INDEX `" + name + "` FOR ()-[r:`" + edgeType + "`]-() ON (r.`" + property + "`)");
    }

    static void BulkWriter_nativeDropEdgeIndex(long h, String name) {
        change(h, "DROP INDEX `" + name + "` IF EXISTS");
    }

    private static void change(long h, String query) { ((Bulk) open.get(h)).indexChanges().add(query); }

    static void BulkWriter_nativeCommit(long h) {
        Bulk bulk = (Bulk) open.remove(h);
        bulk.tx().commit();
        bulk.indexChanges().forEach(bulk.db()::executeTransactionally);
    }

    static void BulkWriter_nativeAbort(long h) { ((Bulk) open.remove(h)).tx().close(); }
}
