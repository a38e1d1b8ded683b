package com.rentania.traverse;

public class Database implements AutoCloseable {

    private long handle;

    static {
        NativeLoader.load();
    }

    private Database(long handle) {
        this.handle = handle;
    }

    public static Database open(String path) {
        long h = nativeOpen(path);
        return new Database(h);
    }

    public static Database openLicensed(String path, String licenseKey) {
        long h = nativeOpenLicensed(path, licenseKey);
        return new Database(h);
    }

    public Transaction begin() {
        checkOpen();
        long txHandle = nativeBegin(handle);
        return new Transaction(txHandle);
    }

    public BulkWriter bulkWriter() {
        checkOpen();
        long bwHandle = nativeBulkWriter(handle);
        return new BulkWriter(bwHandle);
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
