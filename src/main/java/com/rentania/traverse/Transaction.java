/*
 * Wraps a native transaction handle from Database.begin and runs queries through nativeExecute,
 * which returns a QueryResult. Parameters are turned into parallel key and value arrays matched by
 * index, and a null or empty map sends null arrays. Once commit, abort or close has run, finished
 * stays set and every other call throws IllegalStateException. close aborts only if neither commit
 * nor abort ran.
 */
package com.rentania.traverse;

import java.util.Map;

public class Transaction implements AutoCloseable {

    private long handle;
    private boolean finished;

    Transaction(long handle) {
        this.handle = handle;
        this.finished = false;
    }

    public QueryResult execute(String query) {
        return execute(query, null);
    }

    public QueryResult execute(String query, Map<String, Object> params) {
        checkActive();
        if (params != null && !params.isEmpty()) {
            String[] keys = new String[params.size()];
            Object[] values = new Object[params.size()];
            int i = 0;
            for (Map.Entry<String, Object> e : params.entrySet()) {
                keys[i] = e.getKey();
                values[i] = e.getValue();
                i++;
            }
            return nativeExecute(handle, query, keys, values);
        }
        return nativeExecute(handle, query, null, null);
    }

    public void commit() {
        checkActive();
        // Set before the native call, so a failing commit still blocks further use and stops close
        // from aborting.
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
        if (!finished) {
            finished = true;
            nativeAbort(handle);
        }
    }

    private void checkActive() {
        if (finished) throw new IllegalStateException("transaction already finished");
    }

    private static native QueryResult nativeExecute(long handle, String query,
                                                     String[] paramKeys, Object[] paramValues);
    private static native void nativeCommit(long handle);
    private static native void nativeAbort(long handle);
}
