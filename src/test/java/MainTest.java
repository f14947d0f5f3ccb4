/*
 * Checks the start-up menu and how the program keeps its settings between runs. Record 1 of the
 * PPMBrushEditor record store holds a boolean, then the browser's folder as UTF; the restart test
 * shows the boolean is read back as SettingsStore.hintsEnabled. The tests end or pause the
 * program, read that record directly and start the program again to see the folder reopened.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

public class MainTest extends PhoneTest {

    @Test
    public void startShowsTheMenuWithTheBrowserAtTheRoot() throws Exception {
        Main midlet = start();

        List menu = (List) shown();
        assertSame(midlet.main, menu);
        assertEquals("PPMBrushEditor", menu.getTitle());
        assertEquals(3, menu.size());
        assertEquals("Создать", menu.getString(0));
        assertEquals("Открыть", menu.getString(1));
        assertEquals("Выход", menu.getString(2));
        // The browser object exists from the start and sits at the root before Открыть is chosen.
        assertEquals("/", midlet.fm.path);
    }

    @Test
    public void exitSavesTheSettingsAndEndsTheMidlet() throws Exception {
        Main midlet = start();

        menu("Выход");

        // After Выход the emulator no longer runs this program object.
        assertFalse(MIDletBridge.getCurrentMIDlet() == midlet);
        DataInputStream stored = stored();
        assertFalse(stored.readBoolean());
        assertEquals("/", stored.readUTF());
    }

    @Test
    public void pauseAndExitStoreTheFolderThatTheNextStartOpens() throws Exception {
        card("c/brushes/x.ppb").createNewFile();
        Main midlet = start();
        menu("Открыть");
        // RIGHT enters c/, then brushes/, the only entry there.
        keys(new int[]{RIGHT, RIGHT});
        assertEquals("/c/brushes/", midlet.fm.path);

        // Pausing alone must already write the current folder.
        MIDletBridge.getMIDletAccess().pauseApp();
        DataInputStream stored = stored();
        stored.readBoolean();
        assertEquals("/c/brushes/", stored.readUTF());

        // a call ends, the phone resumes, the user goes up a folder and leaves
        MIDletBridge.getMIDletAccess().startApp();
        settle();
        menu("Открыть");
        // LEFT moves up from /c/brushes/ to /c/ before Выход saves.
        key(LEFT);
        display().setCurrent(midlet.main);
        settle();
        menu("Выход");
        stored = stored();
        assertFalse(stored.readBoolean());
        assertEquals("/c/", stored.readUTF());

        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        settle();
        assertFalse(Main.midlet == midlet);
        assertEquals("/c/", Main.midlet.fm.path);
        assertFalse(SettingsStore.hintsEnabled);
    }

    /** Record 1 of the program's record store, read while the program has it closed. */
    private DataInputStream stored() throws Exception {
        // With createIfNecessary false the store must already exist, so this also checks that the
        // program made it.
        RecordStore store = RecordStore.openRecordStore("PPMBrushEditor", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(record));
    }
}
