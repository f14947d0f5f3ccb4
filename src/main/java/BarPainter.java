/*
 * Draws the gradient header and bottom bars used by the file browser; the bottom bar carries the
 * two soft-key labels. Both bars take their height from one small system font. They read the
 * screen size from Main.midlet.fm, so Main.midlet and its browser must exist before either draw
 * method runs. fillGradient shades both bars, and the header uses the two colours in the opposite
 * order.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Отрисовка верхней и нижней панелей с градиентным фоном;
 * нижняя панель содержит подписи действий левой и правой клавиши
 */
public final class BarPainter {
    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    private static int colorTop = 0xD0785200;
    private static int colorBottom = 0xD067398D;

    public static void drawBarWithLabels(Graphics screen, String primaryLabel, String secondLabel) {
        int viewHeight = Main.midlet.fm.getHeight();
        int screenWidth = screenWidth();
        int rail = viewHeight - getBarHeight() + 1;
        // Centres the label text vertically in the bar. With a 12-pixel font (bar 14) on a
        // 320-pixel screen: rail = 307 and railCenter = (320 + 307 + 1 - 12) / 2 = 308, so the
        // text spans rows 308 to 319.
        int railCenter = (viewHeight + rail + 1 - font.getHeight()) / 2;

        fillGradient(screen, colorTop, colorBottom, 0, rail - 1, screenWidth, viewHeight - rail + 1);
        screen.setColor(0xffffff);
        screen.setFont(font);

        if (primaryLabel != null)
            screen.drawString(primaryLabel, 2, railCenter, Graphics.LEFT | Graphics.TOP);

        if (secondLabel != null)
            screen.drawString(secondLabel, screenWidth - 2, railCenter, Graphics.RIGHT | Graphics.TOP);
    }

    public static void drawHeaderBar(Graphics screen, String title) {
        int viewWidth = screenWidth();

        fillGradient(screen, colorBottom, colorTop, 0, 0, viewWidth, getBarHeight() + 1);
        screen.setColor(0xffffff);
        screen.setFont(font);

        if (title != null)
            screen.drawString(title, viewWidth / 2, 2, Graphics.HCENTER | Graphics.TOP);
    }

    private static int screenWidth() {
        return Main.midlet.fm.getWidth();
    }

    /**
     * Заполняет прямоугольную область заданным вертикальным градиентом
     */
    private static void fillGradient(Graphics screen, int start, int stop, int x, int y, int rectangleWidth, int rectangleHeight) {
        // отчленяем каналы цветов
        int sR = (start >> 16) & 0xFF, sG = (start >> 8) & 0xFF, sB = start & 0xFF;
        int eR = (stop >> 16) & 0xFF, eG = (stop >> 8) & 0xFF, eB = stop & 0xFF;

        // There is one band per three rows, but never fewer than 8 bands, which also keeps length
        // - 1 above zero in the colour division. A height of 14 gives 14 / 3 = 4, which is raised
        // to 8.
        int length = rectangleHeight / 3;

        if (length < 0)
            length = -length;
        if (length < 8)
            length = 8;

        for (int i = length - 1; i >= 0; --i) {
            int y1 = i * rectangleHeight / length + y;
            // Band i covers rows i*h/length up to (i+1)*h/length, and empty bands are skipped.
            // With h = 14 and 8 bands, band 0 is row 0 and band 1 is rows 1 to 2. Colours run
            // linearly from start at band 0 to stop at band length-1.
            int y2 = (i + 1) * rectangleHeight / length + y;

            if (y1 != y2) {
                screen.setColor(
                        sR + i * (eR - sR) / (length - 1),
                        sG + i * (eG - sG) / (length - 1),
                        sB + i * (eB - sB) / (length - 1)
                );
                screen.fillRect(0, y1, rectangleWidth, y2 - y1);
            }
        }
    }

    public static int getBarHeight() {
        return font.getHeight() + 2;
    }
}
