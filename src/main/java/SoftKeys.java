/**
 * Коды левой и правой софт-клавиш,
 * которые присылает большинство телефонов
 */
public final class SoftKeys {
    public static final int leftKey = -6;
    public static final int rightKey = -7;
}
