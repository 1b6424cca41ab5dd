package unnamed;

public final class Locale {

    /** The phone's language, such as "zh" for zh-CN: the suffix tried first for JAD keys. */
    public static String currentLocale() {
        String locale = System.getProperty("microedition.locale");
        if (locale == null) {
            return "en";
        }
        int i = locale.indexOf('-');
        if (i == -1) {
            i = locale.indexOf('_');
        }
        return (i == -1 ? locale : locale.substring(0, i)).toLowerCase();
    }
}
