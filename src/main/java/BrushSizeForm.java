/*
 * Asks for the width and height of a new brush in cells, then opens a blank PixelEditor of that
 * size or returns to the main menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

/**
 * Форма для ввода размеров новой кисти
 */
public final class BrushSizeForm extends Form implements CommandListener {
    private Command createCommand,
            backCommand;
    private TextField width = new TextField("Ширина", "", 3, TextField.NUMERIC),
            height = new TextField("Высота", "", 3, TextField.NUMERIC);

    public BrushSizeForm() {
        super("Размер кисти");

        createCommand = new Command("Далее", Command.OK, 1);
        backCommand = new Command("На главную", Command.BACK, 2);

        addCommand(createCommand);
        addCommand(backCommand);
        append(width);
        append(height);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable screen) {
        if (command.equals(List.SELECT_COMMAND) || command.equals(createCommand)) {
            // The fields are numeric and hold at most three characters. An empty field makes
            // Integer.parseInt throw NumberFormatException, which leaves this handler before any
            // screen change.
            int width = Integer.parseInt(this.width.getString());
            int height = Integer.parseInt(this.height.getString());

            Main.midlet.dsp.setCurrent(new PixelEditor(width, height));
        }

        if (command.equals(backCommand)) {
            Main.midlet.dsp.setCurrent(Main.midlet.main);
        }
    }
}
