/*
 * Six public layout ID constants with consecutive values; as compile-time constants they are
 * inlined into callers, so a changed value needs callers recompiled.
 */
package tordalix.app.libs;

public final class LayoutIds {

    public static final int ACTIVITY_MAIN = 2130903067;
    public static final int ACTIVITY_SPLASH = 2130903068;
    public static final int ACTIVITY_SPLASH2 = 2130903069;
    public static final int ACTIVITY_WEB_VIEW = 2130903070;
    public static final int APPLICATION_PRIVACY = 2130903071;
    public static final int SPLASH_CONTROLLER = 2130903072;

}
