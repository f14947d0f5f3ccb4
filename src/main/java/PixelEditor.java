/*
 * Full-screen canvas for editing a brush as a grid of cells, where 1 is drawn black and 0 white.
 * Arrow game actions move a red cursor that wraps at the edges, and FIRE flips the cell under it.
 * The commands clear the grid, save through SaveForm, switch between fitted and one-pixel cells,
 * or go to the menu or the file browser. Every method takes the size from grid rather than the
 * constructor arguments, because FileBrowser swaps in a loaded grid after construction.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Окно редактирования кисти
 */
public final class PixelEditor extends Canvas implements CommandListener {
    /**
     * Screen size in pixels, not brush size.
     */
    private int width;
    private int height;

    private int cursorX;
    private int cursorY;

    private int cellSize;
    public byte[][] grid;

    /**
     * Cell size that fits the larger brush side into the screen width; it is kept so preview can
     * switch back to it.
     */
    private int fitCellSize;
    private boolean fitToScreen = true;

    private Command saveCommand,
            mainCommand,
            clearCommand,
            previewCommand,
            openCommand;

    public PixelEditor(int cellWidth, int cellHeight) {
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();

        cursorY = cursorX = 0;

        // Example: a 240-pixel-wide screen and a 16×32 brush give 240 / 32 = 7 pixels per cell; a
        // side larger than the width gives 0.
        fitCellSize = (cellSize = width / (cellWidth > cellHeight ? cellWidth : cellHeight));

        grid = new byte[cellWidth][cellHeight];

        clearGrid();

        // инициализация команд
        saveCommand = new Command("Сохранить", Command.OK, 1);
        mainCommand = new Command("На главную", Command.BACK, 2);
        clearCommand = new Command("Очистить", Command.OK, 3);
        previewCommand = new Command("Просмотр", Command.OK, 4);
        openCommand = new Command("Открыть", Command.SCREEN, 5);

        addCommand(saveCommand);
        addCommand(mainCommand);
        addCommand(clearCommand);
        addCommand(previewCommand);
        addCommand(openCommand);
        setCommandListener(this);
    }

    public final void paint(Graphics screen) {
        screen.setColor(0x555555);
        screen.fillRect(0, 0, width, height);

        for (int x = 0; x < grid.length; x++) {
            for (int y = 0; y < grid[0].length; y++) {
                if (grid[x][y] == 1) {
                    screen.setColor(0);
                } else {
                    screen.setColor(0xffffff);
                }
                screen.fillRect(x * cellSize, y * cellSize, cellSize, cellSize);
            }
        }
        // курсор
        screen.setColor(0xff0000);
        // The cursor starts one pixel inside its cell and is one pixel smaller, so neighbouring
        // cells stay visible around it.
        screen.fillRect(cursorX * cellSize + 1, cursorY * cellSize + 1, cellSize - 1, cellSize - 1);
    }

    protected final void keyPressed(int key) {
        int action = getGameAction(key);
        if (action == Canvas.RIGHT) {
            cursorX++;
            // Each axis wraps: moving past the last column returns to column 0, and moving left
            // from column 0 goes to the last.
            if (cursorX >= grid.length)
                cursorX = 0;
        }
        if (action == Canvas.LEFT) {
            cursorX--;
            if (cursorX < 0) {
                cursorX = grid.length - 1;
            }
        }
        if (action == Canvas.DOWN) {
            cursorY++;
            if (cursorY >= grid[0].length)
                cursorY = 0;
        }
        if (action == Canvas.UP) {
            cursorY--;
            if (cursorY < 0) {
                cursorY = grid[0].length - 1;
            }
        }

        if (action == Canvas.FIRE)
            grid[cursorX][cursorY] = grid[cursorX][cursorY] == 0 ? (byte) 1 : 0;

        // перерисовываем ячейки кисти
        repaint();
    }

    protected final void keyRepeated(int key) {
        keyPressed(key);
    }

    public final void commandAction(Command command, Displayable screen) {
        if (command == clearCommand) {
            clearGrid();
        }

        if (command == mainCommand) {
            Main.midlet.dsp.setCurrent(Main.midlet.main);
        }

        if (command == saveCommand) {
            Main.midlet.dsp.setCurrent(new SaveForm(grid, this));
        }

        if (command == previewCommand) {
            // Preview alternates between the fitted cell size and one screen pixel per cell.
            fitToScreen = !fitToScreen;
            if (fitToScreen)
                cellSize = fitCellSize;
            else
                cellSize = 1;
        }

        if (command == openCommand) {
            Main.midlet.dsp.setCurrent(Main.midlet.fm);
        }

        // даже если пользователь ничего с кистью не сделал
        // а просто сменил размер отображения
        // обновим состояние
        this.repaint();
    }

    private void clearGrid() {
        for (int x = 0; x < grid.length; x++) {
            // Every column is assumed to have the length of column 0, as the arrays built here and
            // by FileUtils do.
            for (int y = 0; y < grid[0].length; y++) {
                grid[x][y] = 0;
            }
        }
    }
}
