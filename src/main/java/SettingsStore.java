import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Класс для сохранения настроек
 * в постоянной памяти программы
 */
public final class SettingsStore {
    /**
     * Область, в которой сохраняются настройки
     */
    private static RecordStore store;

    public static boolean hintsEnabled = true;

    /**
     * Writes the flag and the browser's current path as record 1, then closes the store. Store is
     * then null, and a later call opens it again.
     */
    public static void save() {
        if (store == null) {
            try {
                store = RecordStore.openRecordStore("PPMBrushEditor", true);
            } catch (RecordStoreException e) {
                // без хранилища сохранять некуда
            }
        }

        if (store != null) {
            byte[] bytes = null;
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                // поток вывода для записи в массив байтов
                DataOutputStream dos = new DataOutputStream(baos);

                // The field order must match load: the boolean first, then the path.
                dos.writeBoolean(hintsEnabled);
                dos.writeUTF(Main.midlet.fm.path);

                dos.flush();
                bytes = baos.toByteArray();
                dos.close();

                // перезаписать первую запись (есть только она)
                store.setRecord(1, bytes, 0, bytes.length);
            } catch (InvalidRecordIDException ex) {
                // Reached when record 1 does not exist yet. In a fresh store, the first added
                // record gets ID 1.
                try {
                    // добавить новую запись, если можно
                    store.addRecord(bytes, 0, bytes.length);
                } catch (RecordStoreException ex2) {
                    // даже в случае ошибки не рассказываем об этом пользователю
                }
            } catch (Exception e) {
                // ошибки тоже начались, но пофиг!
            }
        }

        if (store != null) {
            try {
                store.closeRecordStore();
                store = null;
            } catch (RecordStoreException e) {
                // ошибки тоже начались, но пофиг!
            }
        }
    }

    /**
     * If the record is missing or any read fails, the defaults stay: hints on and path "/".
     */
    public static void load() {
        try {
            store = RecordStore.openRecordStore("PPMBrushEditor", true);
        } catch (RecordStoreException e) {
            store = null;
        }

        if (store != null) {
            try {
                // поток данных для чтения из массива байтов
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));

                hintsEnabled = dis.readBoolean();
                Main.midlet.path = dis.readUTF();

                dis.close();
            } catch (Exception e) {
                // ошибки тоже начались, но пофиг!
            }
        }
    }
}
