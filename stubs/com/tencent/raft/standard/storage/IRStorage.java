// Stand-in for the RAFT standard interfaces (com.tencent.raft:raft-standard, not served) that the in-tree
// RDelivery files use; the host app supplies their implementations.
package com.tencent.raft.standard.storage;

/** A key-value store. */
public interface IRStorage {
    String getString(String key, String defValue);

    void putString(String key, String value);

    void remove(String key);

    String[] allKeys();

    interface IRStorageFactory {
        IRStorage createIRStorage(String storageId);
    }
}
