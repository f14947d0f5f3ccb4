/*
 * Static helpers over the JSR-75 file API: list a folder or the file system roots, load an image
 * file, turn an image into a black-and-white cell array, and read a brush file. The file-reading
 * methods catch their own errors and return what they have: a partial or empty list, a 1×1 image,
 * or a default or partly filled array.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Image;

/**
 * Вспомогательный класс для работы с файлами:
 * список каталога, загрузка изображений и кистей
 */
public final class FileUtils {
    private static Enumeration listing;

    public static Vector listDirectory(String dir) {
        Vector result = new Vector();

        try {
            FileConnection handle = null;
            if ("/".equals(dir)) {
                // первым отображаем список доступных устройств
                listing = FileSystemRegistry.listRoots();
            } else {
                // потом уже итерируем файлы в каталоге
                handle = (FileConnection) Connector.open("file://" + dir, Connector.READ);
                listing = handle.list();
            }

            while (listing.hasMoreElements()) {
                String fileName = (String) listing.nextElement();
                result.addElement(fileName);
            }

            if (handle != null)
                handle.close();
        } catch (IOException ioe) {
            // ошибки приходят, но пофиг!
        }

        return result;
    }

    public static Image loadImage(String path, String fileName) {
        // The sprite starts as a 1×1 image, so callers get an Image even when both loads fail.
        Image sprite = Image.createImage(1, 1);
        try {
            FileConnection handle = (FileConnection) Connector.open(
                    "file://" + path + fileName, Connector.READ);
            InputStream in = handle.openInputStream();
            sprite = Image.createImage(in);

            in.close();
            handle.close();
        } catch (Exception e) {
            try {
                // If the image cannot be read directly, the byte-swapped reading is tried; a null
                // result keeps the 1×1 default.
                Image flipped = loadImageFlipped(path, fileName);
                if (flipped != null)
                    sprite = flipped;
            } catch (Exception ex) {
                System.gc();
                // ошибки тоже начались, но пофиг!
            }
        }

        return sprite;
    }

    public static byte[][] toBits(Image image) {
        int w = image.getWidth();
        int h = image.getHeight();

        int[] buffer = new int[w * h];

        // getRGB fills the buffer row by row, so pixel (x, y) sits at y * w + x, while the result
        // is indexed [x][y] like PixelEditor.grid.
        image.getRGB(buffer, 0, w, 0, 0, w, h);

        byte[][] bits = new byte[w][h];

        for (int xx = w; xx-- > 0; ) {
            for (int yy = h; yy-- > 0; ) {
                int pixel = buffer[yy * w + xx];
                int gray = (((pixel >> 16) & 0xFF) + ((pixel >> 8) & 0xFF) + (pixel & 0xFF)) / 3;
                // The mean of red, green and blue decides the cell: above 128 gives 0 (white in
                // the editor), 128 or less gives 1 (black). 0x808080 averages exactly 128 and
                // becomes 1.
                bits[xx][yy] = gray > 128 ? (byte) (0) : (byte) (1);
            }
        }

        return bits;
    }

    /**
     * Загрузка с РАЗВОРОТОМ
     */
    private static Image loadImageFlipped(String path, String fileName) {
        Image s = null;
        try {
            FileConnection handle = (FileConnection) Connector.open(
                    "file://" + path + fileName, Connector.READ
            );
            int fileSize = (int) handle.fileSize();
            byte[] imageData = new byte[fileSize];
            DataInputStream ds = handle.openDataInputStream();
            ds.readFully(imageData, 0, fileSize);

            ds.close();
            handle.close();

            // поменять местами начальные и конечные байты перед переводом из массива байтов
            for (int i = 0; i < (fileSize < 100 ? 10 + (fileSize % 10) : (fileSize < 200 ? 50 + (fileSize % 20) : (fileSize < 300 ? 80 + (fileSize % 20) : (100 + (fileSize % 50))))); i++) {
                // The number of mirrored bytes depends on the size band. A 150-byte file gives 50
                // + 150 % 20 = 60, so bytes 0 to 59 trade places with bytes 149 to 90.
                byte temp = imageData[i];
                imageData[i] = imageData[fileSize - 1 - i];
                imageData[fileSize - 1 - i] = temp;
            }

            s = Image.createImage(imageData, 0, fileSize);
        } catch (Exception e) {
            // ошибки тоже начались, но пофиг!
        }
        return s;
    }

    public static byte[][] loadBitmap(String fullName) {
        // массив по умолчанию на случай ошибки
        byte[][] bitmap = new byte[1][1];

        try {
            FileConnection handle = (FileConnection) Connector.open("file://" + fullName, Connector.READ);
            // The file holds a UTF header string, then width and height as shorts, then the cells
            // column by column. Java evaluates array dimensions left to right, so the first short
            // becomes the width.
            DataInputStream in = handle.openDataInputStream();

            // пропускаем строку-заголовок файла
            in.readUTF();

            // читаем ширину и высоту
            bitmap = new byte[in.readShort()][in.readShort()];

            // и затем биты заданных размеров
            for (int x = 0; x < bitmap.length; x++) {
                for (int y = 0; y < bitmap[0].length; y++) {
                    bitmap[x][y] = in.readByte();
                }
            }

            in.close();
            handle.close();
        } catch (Exception e) {
            // The array may already be the sized one, so a read error can return a partly filled
            // brush.
            System.gc();
        }

        return bitmap;
    }
}
