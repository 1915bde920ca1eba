/*
 * Keeps the game's saves in the MIDP record stores: one store holds a single activation byte, and
 * writeRecords rewrites a named store as one record of UTF strings per row. Record ids start at 1,
 * so the activation byte always sits in record 1. Every store operation catches its own
 * exceptions, prints them and carries on, so a failed save leaves the caller no sign beyond the
 * console line.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Saves in the phone's record stores: the activation record and the game's records.
 */
public class SaveManager {
    /**
     * Read once by init and set only there; storeActivation does not update it.
     */
    static boolean activated;

    /** Reads the activation record of store name into activated. */
    static void init(String name) {
        // Opening without create throws when the store is missing, which lands in the catch and
        // reads as not activated.
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            // Activated only when record 1 exists and its first byte is 1; an empty store counts
            // as not activated.
            activated = store.getNumRecords() > 0 && store.getRecord(1)[0] == 1;
            store.closeRecordStore();
        } catch (Exception e) {
            activated = false;
        }
    }

    static void storeActivation(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            byte[] data = {1};
            // Overwrites record 1 when the store already has records, so repeated activations
            // never add a second record.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, 1);
            } else {
                store.addRecord(data, 0, 1);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("storeActivation = " + e);
        }
    }

    static boolean hasRecord(String name) {
        String[] names = RecordStore.listRecordStores();
        // The null check covers a device with no stores at all, where the list can come back null.
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** Opens the store name, creating it when missing. */
    static void openRecord(String name) {
        try {
            RecordStore.openRecordStore(name, true).closeRecordStore();
        } catch (Exception e) {
            System.out.println("openRecord = " + e);
        }
    }

    /** Replaces store with one record per row, its fields written in order. */
    static void writeRecords(String[][] records, String store) {
        try {
            // Deleting first drops every old record, so rows removed from records do not survive
            // and the new ids start again at 1.
            if (hasRecord(store)) {
                RecordStore.deleteRecordStore(store);
            }
            RecordStore rs = RecordStore.openRecordStore(store, true);
            for (int i = 0; i < records.length; i++) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                for (int j = 0; j < records[i].length; j++) {
                    // Each field is length-prefixed by writeUTF, so a reader must call readUTF the
                    // same number of times in the same order.
                    out.writeUTF(records[i][j]);
                }
                rs.addRecord(bytes.toByteArray(), 0, bytes.size());
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println("writeRecords = " + e);
        }
    }

    static void deleteAll() {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            // Each deletion has its own try, so one store that fails to delete does not stop the
            // rest.
            try {
                RecordStore.deleteRecordStore(names[i]);
            } catch (Exception e) {
                System.out.println("deleteAll = " + e);
            }
        }
    }
}
