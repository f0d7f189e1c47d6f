/*
 * Integer IDs: the five public static final ints are compile-time constants inlined into callers,
 * so changing one needs callers recompiled.
 */
package tordalix.app.libs;

public final class ValueIds {

    public static final int APPLICATION_PRIVACY_LIST = 2131099714;
    public static final int APP_CONFIG = 2131099716;
    public static final int PROVIDER_PATHS = 2131099717;
    public static final int ROOT_PREFERENCES = 2131099722;
    public static final int ROOT_PREFERENCES1 = 2131099723;
    /**
     * Private and non-final, these are readable only inside this class.
     */
    private static int googlePlayServicesVersion = 2131099699;
    private static int valueId700 = 2131099700;
    private static int valueId701 = 2131099701;
    private static int valueId702 = 2131099702;
    private static int valueId715 = 2131099715;
    private static int valueId718 = 2131099718;
    private static int valueId719 = 2131099719;
    private static int valueId720 = 2131099720;
    private static int valueId721 = 2131099721;

}
