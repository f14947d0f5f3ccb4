/*
 * Drives the file browser through the emulated phone. Each test makes files under the memory
 * card's c/ folder and opens the browser from the menu. It then sends keys and touches and reads
 * the result from four places: the browser's path, its private entries and selectedIndex fields,
 * the shown screen and painted pixels. Each test starts a fresh program, so browse() must run
 * before entries() or open(), since both read the browser of the program it started.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class FileBrowserTest extends PhoneTest {
    private Main midlet;

    /** Starts the program and opens the browser from the menu. */
    private FileBrowser browse() throws Exception {
        midlet = start();
        menu("Открыть");
        return (FileBrowser) shown();
    }

    private String[] entries() throws Exception {
        return (String[]) field(midlet.fm, "entries");
    }

    /** Moves the highlight down to the entry and opens it with RIGHT. */
    private void open(String name) throws Exception {
        // Steps down until the highlighted entry is the given name, so that name must be among the
        // current folder's entries; selectedIndex is read afresh each turn because every DOWN
        // moves it.
        while (!entries()[((Integer) field(midlet.fm, "selectedIndex")).intValue()].equals(name)) {
            key(DOWN);
        }
        key(RIGHT);
    }

    @Test
    public void browseListsTheRootsThenFoldersFirstGoesInAndUpAndStopsAtTheRoot() throws Exception {
        card("c/a.txt").createNewFile();
        card("c/dir/inner/").mkdirs();
        card("c/z.png").createNewFile();
        card("c/other/").mkdirs();
        FileBrowser browser = browse();
        assertSame(midlet.fm, browser);
        // The browser starts at the root, where the only entry is the card's folder c/.
        assertEquals("/", browser.path);
        assertArrayEquals(new String[]{"c/"}, entries());

        // Open and up keys run in pairs: RIGHT, FIRE, the left soft key -6 and '*' each enter c/,
        // and LEFT, the right soft key -7 and '#' each come back to the root.
        int[] opens = {RIGHT, FIRE, -6, '*'};
        int[] ups = {LEFT, -7, '#', LEFT};
        for (int i = 0; i < opens.length; i++) {
            key(opens[i]);
            assertEquals("/c/", browser.path);
            key(ups[i]);
            assertEquals("/", browser.path);
        }
        // LEFT at the root changes neither the path nor the list.
        key(LEFT);
        assertEquals("/", browser.path);
        assertArrayEquals(new String[]{"c/"}, entries());

        key(RIGHT);
        String[] shown = entries();
        // a.txt sorts before dir/ by name, yet the folders, marked by their trailing slash, are
        // listed before both files.
        assertTrue(shown[0].endsWith("/") && shown[1].endsWith("/"));
        assertTrue(!shown[2].endsWith("/") && !shown[3].endsWith("/"));

        // A touch at the bottom-left corner opens the highlighted entry, here the first, and one
        // at the bottom-right corner goes up a folder.
        display().pointerPressed(1, browser.getHeight() - 1);
        settle();
        assertEquals("/c/" + shown[0], browser.path);
        display().pointerPressed(browser.getWidth() - 1, browser.getHeight() - 1);
        settle();
        assertEquals("/c/", browser.path);
    }

    @Test
    public void theHighlightScrollsWithTheListAndWrapsBothWays() throws Exception {
        for (int i = 0; i < 30; i++) {
            card("c/d" + i + "/").mkdirs();
        }
        FileBrowser browser = browse();
        key(RIGHT);
        // First and last come from FileUtils.listDirectory, so the browser's order must match that
        // listing.
        Vector listed = FileUtils.listDirectory("/c/");
        String first = (String) listed.firstElement(), last = (String) listed.lastElement();

        // The highlight starts on the first entry; each of the 29 DOWN presses must leave it
        // painted inside the list area, so the list has to scroll with it.
        for (int i = 1; i < 30; i++) {
            key(DOWN);
            assertTrue("highlight off the screen at entry " + i, highlightShown());
        }
        key(RIGHT);
        assertEquals("/c/" + last, browser.path);

        // Coming back up puts the highlight on the first entry again, so UP from there wraps to
        // the last one, which RIGHT then opens.
        keys(new int[]{LEFT, UP});
        assertTrue(highlightShown());
        key(RIGHT);
        assertEquals("/c/" + last, browser.path);

        // UP wraps to the last entry, and DOWN from the last wraps to the first.
        keys(new int[]{LEFT, UP, DOWN, RIGHT});
        assertEquals("/c/" + first, browser.path);
    }

    @Test
    public void aBrushOpensInTheEditorWithItsSizeAndCells() throws Exception {
        // The brush holds the UTF name, then width 3 and height 2 as shorts, then width times
        // height cells column by column; grid is indexed [x][y], so the cells 1,0 / 0,1 / 1,1
        // become its three columns.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("Кисть");
        out.writeShort(3);
        out.writeShort(2);
        out.write(new byte[]{1, 0, 0, 1, 1, 1});
        new FileOutputStream(card("c/brush.ppb")).write(bytes.toByteArray());
        browse();

        // The first RIGHT enters c/, the second opens the only file there.
        keys(new int[]{RIGHT, RIGHT});

        assertArrayEquals(new byte[][]{{1, 0}, {0, 1}, {1, 1}}, ((PixelEditor) shown()).grid);
    }

    @Test
    public void aBrushThatCannotBeReadOpensAsOneCell() throws Exception {
        // The two bytes announce a five-byte UTF name that never follows, so reading fails and the
        // editor gets a single empty cell.
        new FileOutputStream(card("c/broken.ppb")).write(new byte[]{0, 5});
        browse();

        keys(new int[]{RIGHT, RIGHT});

        assertArrayEquals(new byte[1][1], ((PixelEditor) shown()).grid);
    }

    @Test
    public void anImageImportsInBlackAndWhiteAtGray128() throws Exception {
        // One row of four pixels becomes grid[4][1]: gray 128 and pure red come out black (1),
        // gray 129 and white come out white (0).
        png(card("c/picture.png"), new int[]{0x808080, 0x818181, 0xff0000, 0xffffff});
        browse();

        keys(new int[]{RIGHT, RIGHT});

        assertArrayEquals(new byte[][]{{1}, {0}, {1}, {0}}, ((PixelEditor) shown()).grid);
    }

    @Test
    public void imageExtensionsMatchInAnyCaseAndNeedTheDot() throws Exception {
        // Both files hold PNG bytes whatever their names say, so only the name decides; "gif" has
        // no dot and stays unopened.
        png(card("c/picture.JpG"), new int[]{0, 0});
        png(card("c/gif"), new int[]{0});
        FileBrowser browser = browse();
        key(RIGHT);

        open("gif");
        assertSame(browser, shown());
        open("picture.JpG");
        // A two-pixel row gives a grid two columns wide.
        assertEquals(2, ((PixelEditor) shown()).grid.length);
    }

    @Test
    public void aByteSwappedImageIsReadWhenThePlainDecodeFails() throws Exception {
        File file = card("c/swapped.png");
        // White, then two black pixels, which must come back as 0, 1, 1.
        png(file, new int[]{0xffffff, 0, 0});
        byte[] data = java.nio.file.Files.readAllBytes(file.toPath());
        int size = data.length;
        // The swap count grows with the size in bands: under 100 bytes it is 10 plus size mod 10,
        // so a 75-byte file gets 15 swaps; 100 to 199 bytes gives 50 plus size mod 20, and so on.
        int swaps = size < 100 ? 10 + size % 10 : size < 200 ? 50 + size % 20 : size < 300 ? 80 + size % 20 : 100 + size % 50;
        // Byte i trades places with byte size-1-i, mirroring that many bytes at each end; the
        // count must stay at or below half the size or the pairs would cross back.
        for (int i = 0; i < swaps; i++) {
            byte b = data[i];
            data[i] = data[size - 1 - i];
            data[size - 1 - i] = b;
        }
        new FileOutputStream(file).write(data);
        browse();

        keys(new int[]{RIGHT, RIGHT});

        // The grid matches the unswapped picture, so the browser's second try restores the
        // original pixels.
        assertArrayEquals(new byte[][]{{0}, {1}, {1}}, ((PixelEditor) shown()).grid);
    }

    @Test
    public void zeroMarksAnImageWithAnAlertAndMovesDown() throws Exception {
        png(card("c/a.png"), new int[]{0});
        png(card("c/b.gif"), new int[]{0});
        FileBrowser browser = browse();
        key(RIGHT);
        String[] names = entries();

        // Each '0' on an image shows an alert titled Добавлено with the entry's name and moves the
        // highlight down, so the second press marks the second image.
        for (int i = 0; i < 2; i++) {
            key('0');
            Alert alert = (Alert) shown();
            assertEquals("Добавлено", alert.getTitle());
            assertEquals(names[i], alert.getString());
            // Waits 1.3 s for the alert to close by itself; the browser must then be shown again.
            Thread.sleep(1300);
            settle();
            assertSame(browser, shown());
        }
        // selectedFiles keeps full paths, in the order they were marked.
        assertEquals(Arrays.asList(new String[]{"/c/" + names[0], "/c/" + names[1]}), field(browser, "selectedFiles"));
    }

    @Test
    public void zeroOnAFolderMarksNothing() throws Exception {
        card("c/dir/").mkdirs();
        FileBrowser browser = browse();
        key(RIGHT);

        // '0' on a folder shows no alert and adds nothing.
        key('0');

        assertSame(browser, shown());
        assertTrue(((Vector) field(browser, "selectedFiles")).isEmpty());
    }

    @Test
    public void inAnEmptyFolderTheOpenKeysAndTouchDoNothingAndUpStillWorks() throws Exception {
        card("c/empty/").mkdirs();
        FileBrowser browser = browse();
        // RIGHT twice enters c/ and then its only entry, empty/.
        keys(new int[]{RIGHT, RIGHT});
        assertEquals("/c/empty/", browser.path);

        // With no entries, none of the open keys, '0' or the bottom-left touch leaves the folder
        // or changes the screen.
        keys(new int[]{RIGHT, FIRE, -6, '*', '0'});
        display().pointerPressed(1, browser.getHeight() - 1);
        settle();

        assertSame(browser, shown());
        assertEquals("/c/empty/", browser.path);
        key(LEFT);
        assertEquals("/c/", browser.path);
    }

    /** Whether the highlight's colour shows in the list, between the header and the bottom bar. */
    private boolean highlightShown() throws Exception {
        Image image = paint();
        // The same bar height comes off the top and the bottom, and column x = 5 is read from just
        // below the header.
        int[] column = new int[image.getHeight() - 2 * BarPainter.getBarHeight()];
        image.getRGB(column, 0, 1, 5, BarPainter.getBarHeight(), 1, column.length);
        for (int y = 0; y < column.length; y++) {
            // Alpha is masked off so only the 24-bit colour is compared.
            if ((column[y] & 0xffffff) == 0x992d)
                return true;
        }
        return false;
    }

    private static void png(File file, int[] row) throws Exception {
        // Width is the row's length and height is 1, so importing gives grid[row.length][1].
        BufferedImage image = new BufferedImage(row.length, 1, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, row.length, 1, row, 0, row.length);
        ImageIO.write(image, "png", file);
    }
}
