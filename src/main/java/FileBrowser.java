/*
 * Full-screen canvas that lists the entries of the folder in path, folders first, and lets the
 * user pick one with keys or the pointer. paint re-reads the folder only while needsRefresh is
 * set, so the branches of openEntry and goUp that change folder set it. The selection lives in
 * three fields that move together: selectedIndex into entries, topIndex as the first drawn entry,
 * and scrollOffset as the pixel offset of the highlighted row, kept equal to (selectedIndex -
 * topIndex) * rowHeight. Opening an image or .ppb file hands its cells to a new PixelEditor.
 */
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Окно выбора файла для открытия кисти или изображения
 */
public final class FileBrowser extends Canvas {

    /**
     * Off-screen image the size of the canvas; paint draws everything here first and copies it to
     * the screen in one step.
     */
    private Image buffer;
    private Graphics bufferGraphics;

    /**
     * Public because SettingsStore.save stores it. Entry names are appended to it directly, so it
     * ends with '/', for example /E:/photos/.
     */
    public String path;

    private int lineY,
            scrollOffset,
            topIndex,
            selectedIndex,
            screenHeight,
            screenWidth,
            footerHeight,
            rowHeight;

    /**
     * Full paths of images marked with the 0 key, in marking order; the same file can be added
     * more than once.
     */
    private Vector selectedFiles;
    private String[] entries;
    private boolean needsRefresh;

    // поддерживаемые графические расширения
    private String[] imageExtensions = new String[]{
            "gif", "jpeg", "jpg", "bmp", "png", "wbmp"
    };

    // поддерживаемые "кистистые" расширения
    private String[] brushExtensions = new String[]{
            "ppb"
    };

    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    private String[] softKeyLabels;

    private int colorText = 0xeeeeee;
    private int colorSelectedText = 0xa2dbf9;
    private int colorItem = 0x92b200;
    private int colorBorder = 0x92b200;
    private int colorSelection = 0x992d;
    private int colorShadow = 0x282828;

    public FileBrowser(String startPath) {
        path = startPath;

        selectedFiles = new Vector();
        needsRefresh = true;

        setFullScreenMode(true);

        scrollOffset = topIndex = selectedIndex = lineY = 0;

        screenHeight = getHeight();
        screenWidth = getWidth();
        buffer = Image.createImage(screenWidth, screenHeight);
        bufferGraphics = buffer.getGraphics();

        rowHeight = font.getHeight() + 2;
        // paint shifts the list down by this height. moveDown and the UP case subtract it twice
        // from the screen height to get the room left for rows.
        footerHeight = smallFont.getHeight() + 3;

        softKeyLabels = new String[]{ "Открыть", "Назад" };
    }

    public final void paint(Graphics screen) {
        setFullScreenMode(true);

        Graphics g = bufferGraphics;

        if (needsRefresh) {
            Vector names = FileUtils.listDirectory(path);
            String[] result = new String[names.size()];

            for (int i = 0; i < names.size(); i++) {
                result[i] = (String) names.elementAt(i);
            }

            entries = result;

            // Stable two-pass partition on the '/' that marks folders: ["a.png", "img/", "b.ppb"]
            // becomes ["img/", "a.png", "b.ppb"], and each group keeps the listing order.
            String[] order = new String[entries.length];
            int j = 0;

            // перемещаем все папки вверх списка
            for (int i = 0; i < entries.length; i++) {
                if (entries[i].indexOf("/") != -1) {
                    order[j] = entries[i];
                    j++;
                }
            }

            // остальные файлы в конец
            for (int i = 0; i < entries.length; i++) {
                if (entries[i].indexOf("/") == -1) {
                    order[j] = entries[i];
                    j++;
                }
            }

            entries = order;
        }

        // сначала рисуется на буфере
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);

        // смещаем систему координат под верхнюю панель
        g.setFont(font);
        g.setColor(colorText);
        g.translate(0, footerHeight);

        // рисуем выделение
        if (entries.length > 0) {
            g.setColor(colorSelection);
            g.fillRect(-1, scrollOffset, getWidth(), rowHeight - 1);
            g.setColor(colorBorder);
            g.drawRect(-1, scrollOffset - 1, getWidth(), rowHeight);
        }

        // непосредственно список файлов
        lineY = 0;
        for (int i = topIndex; i < entries.length; i++) {
            // цвет обычного элемента
            g.setColor(colorItem);

            // The highlight is found by pixel offset rather than by index. That row gets a shadow
            // one pixel right and down, then the lighter selected colour.
            if (lineY == scrollOffset) {
                g.setColor(colorShadow);
                g.drawString(entries[i], 19, lineY + 1, Graphics.TOP | Graphics.LEFT);
                g.setColor(colorSelectedText);
            }

            g.drawString(entries[i], 18, lineY, Graphics.TOP | Graphics.LEFT);
            lineY += rowHeight;
        }

        // обратное смещение координат
        g.translate(0, -footerHeight);

        // рисуем сами элементы навигации
        BarPainter.drawHeaderBar(g, path);
        // Like the header just above, the bottom bar is drawn after the list, so both bars cover
        // any rows that run under them.
        BarPainter.drawBarWithLabels(g, softKeyLabels[0], softKeyLabels[1]);

        // список обновлён
        needsRefresh = false;

        // отображение из буфера
        screen.drawImage(buffer, (screenWidth / 2), (screenHeight / 2), Graphics.HCENTER | Graphics.VCENTER);
    }

    private void goUp() {
        // получаем позицию последнего слеша
        int i = path.lastIndexOf('/', path.length() - 2);
        // Searching from length - 2 skips the trailing slash. /E:/photos/ finds index 3 and
        // becomes /E:/; /E:/ finds index 0 and becomes /, the roots listing.
        if (i != -1) {
            path = path.substring(0, i + 1);
            needsRefresh = true;
            scrollOffset = selectedIndex = topIndex = 0;
        } else {
            path = "/";
            scrollOffset = selectedIndex = topIndex = 0;
        }
    }

    private void openEntry(String file) {

        // enter на папке - обработка идёт сюда
        if (file.indexOf("/") != -1) {
            path = (path + file);
            needsRefresh = true;
            scrollOffset = topIndex = selectedIndex = 0;
        } else if (hasExtension(imageExtensions, file)) {
            // импорт данных из графического формата
            Image image = FileUtils.loadImage(path, file);
            // The editor gets one cell per image pixel, and its fresh grid is then replaced by the
            // black-and-white conversion of the same size. If loading fails, FileUtils returns a
            // 1×1 image, so a one-cell editor opens.
            PixelEditor editor = new PixelEditor(image.getWidth(), image.getHeight());
            // принудительно на ч/б
            editor.grid = FileUtils.toBits(image);

            // поторопить сборку мусора - кисть может быть большой
            System.gc();

            // смотрим как получилось
            Main.midlet.dsp.setCurrent(editor);
        } else if (hasExtension(brushExtensions, file)) {
            // импорт данных из внутреннего формата
            byte[][] brush = FileUtils.loadBitmap(path + file);
            // The first dimension of the loaded array is the width and the second the height,
            // matching PixelEditor.grid[x][y].
            PixelEditor editor = new PixelEditor(brush.length, brush[0].length);
            editor.grid = brush;

            // очистить память от лишнего
            System.gc();

            Main.midlet.dsp.setCurrent(editor);
        }
    }

    public final void keyPressed(int keyCode) {
        // превращаем код обратно для классификации
        int key = getGameAction(keyCode);

        // Raw key codes are checked first. The left soft key or '*' opens the selected entry, and
        // the right soft key, '#' or the LEFT game action go up one folder.
        if ((keyCode == SoftKeys.leftKey || keyCode == '*') && entries.length > 0) {
            openEntry(entries[selectedIndex]);
        }

        if (key == Canvas.LEFT || keyCode == SoftKeys.rightKey || keyCode == '#') {
            goUp();
        }

        switch (key) {
            case Canvas.DOWN:
                moveDown();
                break;
            case Canvas.UP:
                if (entries.length > 0) {
                    // UP on the first entry wraps to the last. The visible row count is (screen
                    // height - 2 * footerHeight) / rowHeight. With height 320, footerHeight 15 and
                    // rowHeight 14 that is 20, so 25 entries give topIndex 25 - 20 + 1 = 6 and
                    // scrollOffset (24 - 6) * 14 = 252.
                    if (selectedIndex == 0) {
                        selectedIndex = entries.length - 1;
                        if (entries.length > (getHeight() - 2 * footerHeight) / rowHeight) {
                            topIndex = entries.length - (getHeight() - 2 * footerHeight) / rowHeight + 1;
                            scrollOffset = (entries.length - 1 - topIndex) * rowHeight;
                        } else {
                            scrollOffset = (entries.length - 1) * rowHeight;
                        }
                    } else if (scrollOffset == 0 && selectedIndex > 0) {
                        // The highlight is already on the top drawn row, so the list scrolls up
                        // one entry instead of the highlight moving.
                        topIndex--;
                        selectedIndex--;
                    } else if (scrollOffset > 0) {
                        scrollOffset -= rowHeight;
                        selectedIndex--;
                    }
                }
                break;
            case Canvas.RIGHT:
                if (entries.length > 0)
                    openEntry(entries[selectedIndex]);
                break;
            case Canvas.FIRE:
                if (entries.length > 0)
                    openEntry(entries[selectedIndex]);
                break;
        }

        switch (keyCode) {
            case '0':
                // Only image files can be marked. The alert shows for one second and then returns
                // to this browser, and the selection then advances as with DOWN.
                if (entries.length > 0 && hasExtension(imageExtensions, entries[selectedIndex])) {
                    selectedFiles.addElement(path + entries[selectedIndex]);
                    Alert selectedAlert = new Alert("Добавлено", entries[selectedIndex], null, AlertType.INFO);
                    selectedAlert.setTimeout(1000);
                    Main.midlet.dsp.setCurrent(selectedAlert, this);

                    moveDown();
                }
                break;
        }

        repaint();
    }

    protected final void pointerPressed(int px, int py) {
        int h = BarPainter.getBarHeight();
        // The touch areas are two bar heights wide at the bottom corners, under the soft-key
        // labels. The left one opens the selected entry and the right one goes up.
        if (px < h * 2 && py > screenHeight - h) {
            if (entries.length > 0)
                openEntry(entries[selectedIndex]);
        } else if (px > screenWidth - h * 2 && py > screenHeight - h) {
            goUp();
        }

        repaint();
    }

    public final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    private void moveDown() {
        if (entries.length > 0) {
            if (selectedIndex == entries.length - 1) {
                // DOWN on the last entry wraps to the first and resets the scroll.
                scrollOffset = selectedIndex = topIndex = 0;
            } else {
                // для возможности отобразить следующую строку нужно учитывать сколько оставить воздуха
                boolean nearBottom = selectedIndex > (getHeight() - 2 * footerHeight) / rowHeight - 3;

                // With 20 visible rows, nearBottom is true from selectedIndex 18. The highlight
                // then keeps moving while scrollOffset is below screen height - 2 * footerHeight -
                // 2 * rowHeight (262 with the numbers above). After that, the list scrolls by
                // raising topIndex.
                if (!nearBottom) {
                    scrollOffset += rowHeight;
                    selectedIndex++;
                } else {
                    if (scrollOffset < getHeight() - 2 * footerHeight - 2 * rowHeight) {
                        scrollOffset += rowHeight;
                        selectedIndex++;
                    } else {
                        topIndex++;
                        selectedIndex++;
                    }
                }
            }
        }
    }

    /**
     * Проверка на принадлежность расширению заданному в массиве
     */
    private static boolean hasExtension(String[] extensions, String name) {
        for (int i = 0; i < extensions.length; i++) {
            // The name is lower-cased and must end with a dot plus the extension, so Photo.JPG
            // matches jpg but a file named just png does not.
            if (name.toLowerCase().endsWith("." + extensions[i])) {
                return true;
            }
        }
        return false;
    }
}
