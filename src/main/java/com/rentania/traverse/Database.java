/*
 * Opens a native database handle and creates Transaction and BulkWriter objects from handles that
 * native calls return for it. A handle of 0 marks the database as closed. close releases the
 * handle once and sets it to 0, after which checkOpen makes begin, bulkWriter and flush throw
 * IllegalStateException.
 */
package com.rentania.traverse;

public class Database implements AutoCloseable {

    private long handle;

    static {
        // Runs when the class initialises, before any of its native methods can be called.
        NativeLoader.load();
    }

    private Database(long handle) {
        this.handle = handle;
    }

    public static Database open(String path) {
        return new Database(nativeOpen(path));
    }

    public static Database openLicensed(String path, String licenseKey) {
        return new Database(nativeOpenLicensed(path, licenseKey));
    }

    public Transaction begin() {
        checkOpen();
        return new Transaction(nativeBegin(handle));
    }

    public BulkWriter bulkWriter() {
        checkOpen();
        return new BulkWriter(nativeBulkWriter(handle));
    }

    public void flush() {
        checkOpen();
        nativeFlush(handle);
    }

    @Override
    public void close() {
        if (handle != 0) {
            nativeClose(handle);
            handle = 0;
        }
    }

    private void checkOpen() {
        if (handle == 0) throw new IllegalStateException("database is closed");
    }

    private static native long nativeOpen(String path);
    private static native long nativeOpenLicensed(String path, String licenseKey);
    private static native long nativeBegin(long dbHandle);
    private static native long nativeBulkWriter(long dbHandle);
    private static native void nativeFlush(long dbHandle);
    private static native void nativeClose(long dbHandle);
}
