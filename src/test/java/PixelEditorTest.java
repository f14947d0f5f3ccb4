/*
 * Drives the brush editor. A brush is created through the size form from the menu, then cursor
 * keys and FIRE toggle cells of grid, which is indexed [column][row]. The tests check the grid
 * after each key path and read painted pixels to tell the two zoom modes apart. They also save
 * through a form whose first field is the name and second the file path, then check the bytes
 * written.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class PixelEditorTest extends PhoneTest {
    private Main midlet;

    /** From the menu: Создать, the size typed into Ширина and Высота, then Далее. */
    private PixelEditor newBrush(String width, String height) throws Exception {
        menu("Создать");
        Form form = (Form) shown();
        ((TextField) form.get(0)).setString(width);
        ((TextField) form.get(1)).setString(height);
        command("Далее");
        return (PixelEditor) shown();
    }

    @Test
    public void newBrushOpensAnEmptyEditorOfTheTypedSize() throws Exception {
        midlet = start();
        menu("Создать");
        Form form = (Form) shown();
        assertTrue(form instanceof BrushSizeForm);
        assertEquals("Ширина", form.get(0).getLabel());
        assertEquals("Высота", form.get(1).getLabel());
        // Each size field takes at most three characters.
        assertEquals(3, ((TextField) form.get(0)).getMaxSize());
        command("На главную");
        assertSame(midlet.main, shown());

        PixelEditor editor = newBrush("4", "3");

        // Width 4 and height 3 give four columns of three empty cells.
        assertArrayEquals(new byte[4][3], editor.grid);
    }

    @Test
    public void anEmptySizeFieldOpensNoEditor() throws Exception {
        midlet = start();
        try {
            // The empty height fails to parse; the exception comes out of the command call on the
            // test thread and the form stays shown.
            newBrush("5", "");
            fail();
        } catch (NumberFormatException e) {
            assertTrue(shown() instanceof BrushSizeForm);
        }
    }

    @Test
    public void drawTogglesCellsUnderTheCursorAndRunsTheCommands() throws Exception {
        midlet = start();
        PixelEditor editor = newBrush("3", "3");

        // The cursor starts at (0,0): FIRE sets it, RIGHT and DOWN reach (1,1), then (2,1), UP
        // moves to (2,0), and a held FIRE, sent as a key repeat, sets that cell too.
        keys(new int[]{FIRE, RIGHT, DOWN, FIRE, RIGHT, FIRE, UP});
        display().keyRepeated(FIRE);
        settle();
        assertArrayEquals(new byte[][]{{1, 0, 0}, {0, 1, 0}, {1, 1, 0}}, editor.grid);

        // fit-to-screen draws cell (0, 0) at pixel (0, 1); one pixel a cell draws cell (0, 1) there
        assertEquals(0x000000, pixel(0, 1));
        command("Просмотр");
        assertEquals(0xffffff, pixel(0, 1));
        command("Просмотр");
        assertEquals(0x000000, pixel(0, 1));

        // Очистить empties every cell but keeps the size.
        command("Очистить");
        assertArrayEquals(new byte[3][3], editor.grid);
        command("Открыть");
        assertSame(midlet.fm, shown());
        // Open left the browser shown, so the editor is put back by hand.
        display().setCurrent(editor);
        settle();
        command("На главную");
        assertSame(midlet.main, shown());
    }

    @Test
    public void theCursorWrapsAtEveryEdge() throws Exception {
        midlet = start();
        PixelEditor editor = newBrush("3", "2");

        // In a 3 by 2 grid LEFT from column 0 goes to column 2 and UP from row 0 to row 1; RIGHT
        // and DOWN from there wrap back, so all four corners get set.
        keys(new int[]{LEFT, FIRE, UP, FIRE, RIGHT, FIRE, DOWN, FIRE});

        assertArrayEquals(new byte[][]{{1, 1}, {0, 0}, {1, 1}}, editor.grid);
    }

    @Test
    public void saveWritesTheBrushColumnByColumnOverAnOldFile() throws Exception {
        midlet = start();
        PixelEditor editor = newBrush("3", "2");
        // Sets (0,0) and (1,1), then, after RIGHT wraps from column 2 to 0, (0,1).
        keys(new int[]{FIRE, DOWN, RIGHT, FIRE, RIGHT, RIGHT, FIRE});
        File file = card("c/brush.ppb");
        // A 100-byte file already sits at the path, so its replacement can be seen.
        new FileOutputStream(file).write(new byte[100]);

        command("Сохранить");
        Form form = (Form) shown();
        // Field 1 holds the file path, already filled in before anything is typed.
        assertEquals("/c:/other/.ppb", ((TextField) form.get(1)).getString());
        ((TextField) form.get(0)).setString("Кисть");
        ((TextField) form.get(1)).setString("/c/brush.ppb");
        // Назад leaves without writing, so the old file keeps its 100 bytes.
        command("Назад");
        assertSame(editor, shown());
        assertEquals(100, file.length());

        command("Сохранить");
        ((TextField) ((Form) shown()).get(1)).setString("/c/brush.ppb");
        ((TextField) ((Form) shown()).get(0)).setString("Кисть");
        command("Сохранить");

        assertSame(editor, shown());
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        assertEquals("Кисть", in.readUTF());
        assertEquals(3, in.readShort());
        assertEquals(2, in.readShort());
        byte[] cells = new byte[7];
        // Asking for 7 bytes and getting 6 shows the file ends right after the cells, so the old
        // content was cut off; the columns (1,1), (0,1), (0,0) follow one another.
        assertEquals(6, in.read(cells));
        assertArrayEquals(new byte[]{1, 1, 0, 1, 0, 0, 0}, cells);
    }

    @Test
    public void savingIntoAMissingFolderShowsTheErrorThenTheEditorWithoutAFile() throws Exception {
        midlet = start();
        PixelEditor editor = newBrush("2", "2");

        command("Сохранить");
        ((TextField) ((Form) shown()).get(1)).setString("/c/missing/brush.ppb");
        // The folder "missing" does not exist on the card, so writing fails.
        command("Сохранить");

        Alert alert = (Alert) shown();
        assertEquals("Ошибка", alert.getTitle());
        display().commandAction(Alert.DISMISS_COMMAND, alert);
        settle();
        // Dismissing the error alert goes back to the editor, and no file is left behind.
        assertSame(editor, shown());
        assertFalse(card("c/missing/brush.ppb").exists());
    }

    private int pixel(int x, int y) {
        int[] rgb = new int[1];
        Image image = paint();
        // Reads the one pixel at (x, y) and masks off its alpha byte.
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }
}
