/*
 * Lets the user name a brush and pick a file path, then writes the given byte grid to that file
 * through the file connection API. The constructor builds the two text fields and two commands and
 * registers the form as its own listener. commandAction either saves and returns to the screen
 * passed in, or just goes back. A failed save shows an alert before that screen.
 */
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

public final class SaveForm extends Form implements CommandListener{
    
    private Command 
            saveCommand,
            backCommand;
    private TextField
            nameField,
            pathField;
    
    /**
     * Grid indexed [column][row], stored as passed, so later changes by the caller appear in what
     * gets saved.
     */
    private byte[][] mapData;
    
    private Displayable previousScreen;
    
    public SaveForm(byte[][] mapData, Displayable prevScr) {
        super("Сохранить");
                
        previousScreen = prevScr;
        
        nameField = new TextField("Название кисти", "Новая кисть", 15, TextField.ANY);
        pathField = new TextField("Путь", "/c:/other/.ppb", 100, TextField.ANY);
        
        this.mapData = mapData;
        
        this.saveCommand = new Command("Сохранить", Command.SCREEN, 1);
        this.backCommand = new Command("Назад", Command.BACK, 2);
        
        super.addCommand(saveCommand);
        super.addCommand(backCommand);
        super.append(nameField);
        super.append(pathField);
        
        super.setCommandListener(this);

    }
    
    public void commandAction(Command command, Displayable displayable) {
        // The list select command is accepted as a save as well.
        if (command.equals(List.SELECT_COMMAND) || command.equals(saveCommand)) {
            try {
                FileConnection fc;
                
                fc = (FileConnection)Connector.open("file://" + pathField.getString());

                // Deleting and recreating the file means no bytes from an older, longer file
                // remain.
                if (fc.exists()) {
                    fc.delete();
                }

                fc.create();
                
                // File layout: name, width, height, then the cells column by column
                DataOutputStream dos = fc.openDataOutputStream();
                dos.writeUTF(nameField.getString());
                dos.writeShort(mapData.length);
                // The height comes from the first column, so every column must hold at least that
                // many cells.
                dos.writeShort(mapData[0].length);
                // For two columns of three cells the bytes go out as [0][0], [0][1], [0][2],
                // [1][0], [1][1], [1][2].
                for (int i = 0; i < mapData.length; i++) {
                    for(int j = 0; j < mapData[0].length; j++) {
                        dos.writeByte(mapData[i][j]);
                    }
                }
                dos.close();
                fc.close();
            }
            catch (IOException ex) {
                ex.printStackTrace();
                // The error is shown in an alert, then the previous screen.
                Main.midlet.dsp.setCurrent(new Alert("Ошибка", ex.getMessage(), null, AlertType.ERROR), previousScreen);
                return;
            }
            
            // Returns to the previous screen once the file is written.
            Main.midlet.dsp.setCurrent(previousScreen);
        }
        
        if (command.equals(backCommand)) {
            // Back writes nothing and leaves the fields as typed.
            Main.midlet.dsp.setCurrent(previousScreen);
        }
    }
}
