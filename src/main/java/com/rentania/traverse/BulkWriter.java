/*
 * Wraps a native bulk-write session, identified by a long handle, and forwards node, edge and
 * index operations to static native methods. Property maps are turned into parallel key and value
 * arrays before each native call. A finished flag shared by all public methods makes the session
 * single-use. After commit, abort or close, every method except close throws
 * IllegalStateException. close aborts only if neither commit nor abort ran, so try-with-resources
 * rolls back work that was not committed.
 */
package com.rentania.traverse;

import java.util.Map;

public class BulkWriter implements AutoCloseable {

    /**
     * Native session handle, supplied by Database.bulkWriter and never reassigned here.
     */
    private long handle;
    /**
     * Set once by commit, abort or close, and tested by checkActive at the start of each
     * operation.
     */
    private boolean finished;

    BulkWriter(long handle) { this.handle = handle; this.finished = false; }

    /**
     * Returns the long that nativeCreateNode yields, and passes labels through unchanged.
     */
    public long createNode(String[] labels, Map<String, Object> properties) {
        checkActive();
        // A null map and an empty map both reach native code as null key and value arrays, never
        // as zero-length arrays.
        if (properties != null && !properties.isEmpty()) {
            String[] keys = new String[properties.size()];
            Object[] values = new Object[properties.size()];
            int i = 0;
            // The key and value of one entry share index i, so keys[i] pairs with values[i]. The
            // order follows the map's iteration order: entries a=1 then b="x" give keys [a, b] and
            // values [1, "x"].
            for (Map.Entry<String, Object> e : properties.entrySet()) {
                keys[i] = e.getKey();
                values[i] = e.getValue();
                i++;
            }
            return nativeCreateNode(handle, labels, keys, values);
        }
        return nativeCreateNode(handle, labels, null, null);
    }

    public long createNode(String[] labels) { return createNode(labels, null); }

    /**
     * Uses the same flattening as createNode, and passes source and target to native code without
     * checking them here.
     */
    public long createEdge(long source, long target, String edgeType,
                           Map<String, Object> properties) {
        checkActive();
        if (properties != null && !properties.isEmpty()) {
            String[] keys = new String[properties.size()];
            Object[] values = new Object[properties.size()];
            int i = 0;
            for (Map.Entry<String, Object> e : properties.entrySet()) {
                keys[i] = e.getKey();
                values[i] = e.getValue();
                i++;
            }
            return nativeCreateEdge(handle, source, target, edgeType, keys, values);
        }
        return nativeCreateEdge(handle, source, target, edgeType, null, null);
    }

    public long createEdge(long source, long target, String edgeType) {
        return createEdge(source, target, edgeType, null);
    }

    public void createIndex(String name, String label, String property) {
        checkActive();
        nativeCreateIndex(handle, name, label, property);
    }

    public void createEdgeIndex(String name, String edgeType, String property) {
        checkActive();
        nativeCreateEdgeIndex(handle, name, edgeType, property);
    }

    public void createEdgeIndex(String name, String edgeType) {
        createEdgeIndex(name, edgeType, null);
    }

    public void dropEdgeIndex(String name) {
        checkActive();
        nativeDropEdgeIndex(handle, name);
    }

    /**
     * finished is set before the native commit, so if nativeCommit throws, close will not try an
     * abort and later calls fail fast.
     */
    public void commit() {
        checkActive();
        finished = true;
        nativeCommit(handle);
    }

    public void abort() {
        checkActive();
        finished = true;
        nativeAbort(handle);
    }

    @Override
    public void close() {
        // Skips the abort after commit or abort, and makes repeated close calls do nothing.
        if (!finished) {
            finished = true;
            nativeAbort(handle);
        }
    }

    private void checkActive() {
        if (finished) throw new IllegalStateException("bulk writer already finished");
    }

    private static native long nativeCreateNode(long handle, String[] labels,
                                                String[] propKeys, Object[] propValues);
    private static native long nativeCreateEdge(long handle, long source, long target,
                                                String edgeType,
                                                String[] propKeys, Object[] propValues);
    private static native void nativeCreateIndex(long handle, String name,
                                                 String label, String property);
    private static native void nativeCreateEdgeIndex(long handle, String name,
                                                     String edgeType, String property);
    private static native void nativeDropEdgeIndex(long handle, String name);
    private static native void nativeCommit(long handle);
    private static native void nativeAbort(long handle);
}
