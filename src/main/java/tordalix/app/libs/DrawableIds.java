/*
 * Final holder of forty drawable IDs as private static ints. With no methods and no public
 * members, only code inside this class can read them.
 */
package tordalix.app.libs;

public final class DrawableIds {

    /**
     * Values run consecutively in field order, each one more than the field above, so this first
     * value plus 39 equals the last, splashSettingGradient.
     */
    private static int editText = 2130837563;
    private static int headerAuthorityGradient = 2130837564;
    private static int itemBodyGradient = 2130837565;
    private static int itemBodyGradientDisabled = 2130837566;
    private static int itemBodyGradientPressed = 2130837567;
    private static int itemBodyGradientSelected = 2130837568;
    private static int listFooterGradient = 2130837569;
    private static int listFooterGradientPressed = 2130837570;
    private static int menuBackground = 2130837571;
    private static int menuBodyGradient = 2130837572;
    private static int menuBodyGradientDisabled = 2130837573;
    private static int menuBodyGradientPressed = 2130837574;
    private static int menuBodyGradientSelected = 2130837575;
    private static int nodata = 2130837576;
    private static int progressGradient = 2130837577;
    private static int progressIndeterminateHorizontal = 2130837578;
    private static int progressPrimary = 2130837579;
    private static int progressSecondary = 2130837580;
    private static int searchIcon = 2130837581;
    private static int searchProgress = 2130837582;
    private static int searchViewBackground = 2130837583;
    private static int searchViewGradient = 2130837584;
    private static int signBtnBackground = 2130837585;
    private static int signBtnBgPressed = 2130837586;
    private static int signHorizonGradient = 2130837587;
    private static int signLogoBg = 2130837588;
    private static int signLogoBgF = 2130837589;
    private static int signLogoBgTest = 2130837590;
    private static int signOptBg = 2130837591;
    private static int signTextBackground = 2130837592;
    private static int signZoneGradient = 2130837593;
    private static int slidingmenuBackground = 2130837594;
    private static int splashControllerBtnClose = 2130837595;
    private static int splashControllerBtnPlay = 2130837596;
    private static int splashControllerBtnSettings = 2130837597;
    private static int splashControllerBtnStop = 2130837598;
    private static int splashControllerContollerBody = 2130837599;
    private static int splashControllerSettingVolumeSlider = 2130837600;
    private static int splashControllerSettingVolumeSliderThumb = 2130837601;
    /**
     * Last of the run. These fields are not final, so code inside this class could reassign them
     * at runtime.
     */
    private static int splashSettingGradient = 2130837602;

}
