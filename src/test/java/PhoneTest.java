import java.io.File;
import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator as a phone does, with the memory card under a temporary
 * folder, and drives it through the display: keys, touches and the shown screen's commands.
 */
public abstract class PhoneTest {
    /** The key codes of MicroEmulator's arrow keys and its select key. */
    protected static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    protected Main start() throws Exception {
        System.setProperty("user.home", home.getRoot().getPath());
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system",
                "--impl", "org.microemu.cldc.file.FileSystem", "Main"});
        settle();
        return Main.midlet;
    }

    /** A file on the emulator's memory card; its folders are made. */
    protected File card(String path) {
        File file = new File(home.getRoot(), ".microemulator/filesystem/" + path);
        file.getParentFile().mkdirs();
        return file;
    }

    protected DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    protected Displayable shown() {
        return Main.midlet.dsp.getCurrent();
    }

    /** Chooses an item of the shown menu list. */
    protected void menu(String item) throws Exception {
        List list = (List) shown();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(item)) {
                list.setSelectedIndex(i, true);
            }
        }
        display().commandAction(List.SELECT_COMMAND, list);
        settle();
    }

    protected void keys(int[] codes) throws Exception {
        for (int i = 0; i < codes.length; i++) {
            display().keyPressed(codes[i]);
            settle();
        }
    }

    protected void key(int code) throws Exception {
        keys(new int[]{code});
    }

    /** Chooses the shown screen's command with this label, as a phone's soft key would. */
    protected void command(String label) throws Exception {
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command command = ((org.microemu.device.ui.CommandUI) commands.elementAt(i)).getCommand();
            if (command.getLabel().equals(label)) {
                display().commandAction(command, shown());
                settle();
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + shown());
    }

    /** Paints the shown canvas into an image of the screen's size. */
    protected Image paint() {
        Canvas canvas = (Canvas) shown();
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        if (canvas instanceof FileBrowser)
            ((FileBrowser) canvas).paint(image.getGraphics());
        else
            ((PixelEditor) canvas).paint(image.getGraphics());
        return image;
    }

    /** A private field of the program's object, for what a screen shows but does not hand out. */
    protected static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /** Waits until the shown display's event queue has run what was put in it so far. */
    protected void settle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
                public void run() {
                    done.countDown();
                }
            });
            done.await(5, TimeUnit.SECONDS);
        }
    }
}
