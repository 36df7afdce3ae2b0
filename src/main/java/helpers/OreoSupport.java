package helpers;

public class OreoSupport {

    /**
     * Nothing to prepare: channels need API 26, and the caller checks that before creating one.
     */
    public static void prepare() {
    }
}
