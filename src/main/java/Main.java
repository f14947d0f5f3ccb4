/*
 * MIDlet entry point that shows the main menu and routes its three choices to BrushSizeForm, the
 * shared FileBrowser or exit. The static midlet field lets the other screens reach the display,
 * the menu and the browser. Settings are loaded before the browser is built, so a stored path
 * becomes its starting folder; they are saved on pause and destroy.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * Центральный класс редактора
 * содержит главное меню
 * и знает все о процессе жизни программы
 * (сохраняет настройки на паузе и выходе)
 */
public class Main extends MIDlet implements CommandListener {
    public Display dsp;
    public static Main midlet;
    public List main;
    public String path = "/";
    public FileBrowser fm;

    public Main() {
        // This must come first, because SettingsStore.load writes Main.midlet.path.
        Main.midlet = this;

        SettingsStore.load();
        dsp = Display.getDisplay(this);
        fm = new FileBrowser(path);
    }

    public void startApp() {
        // In an IMPLICIT list, choosing an item delivers List.SELECT_COMMAND to commandAction,
        // whose case numbers follow this item order.
        main = new List("PPMBrushEditor", List.IMPLICIT, new String[]{"Создать", "Открыть", "Выход"}, null);
        main.setCommandListener(this);
        this.dsp.setCurrent(main);
    }

    public void pauseApp() {
        SettingsStore.save();
    }

    public void destroyApp(boolean unconditional) {
        // The hint flag is cleared before the final save, so it is stored as false.
        SettingsStore.hintsEnabled = false;

        SettingsStore.save();

        notifyDestroyed();
    }

    public void commandAction(Command command, Displayable screen) {
        if (screen.equals(main)) {
            if (command.equals(List.SELECT_COMMAND)) {
                switch (main.getSelectedIndex()) {
                    // чтобы создать кисть - нужно указать её размер
                    case 0:
                        dsp.setCurrent(new BrushSizeForm());
                        break;
                    // переиспользуем существующий экран для открытия изображения
                    case 1:
                        dsp.setCurrent(fm);
                        break;
                    // в случае выхода
                    case 2:
                        destroyApp(true);
                        break;
                }
            }
        }
    }
}
