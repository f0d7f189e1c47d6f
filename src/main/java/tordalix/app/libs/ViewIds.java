/*
 * Maps view names to integer IDs held only in private static fields, so nothing outside this class
 * can read them and no method exposes them.
 */
package tordalix.app.libs;

public final class ViewIds {

    /**
     * Fields are in name order, not value order; the 26 values are distinct and together fill one
     * unbroken run of consecutive integers.
     */
    private static int barLayout = 2131492947;
    private static int body = 2131492957;
    private static int btnbox = 2131492946;
    private static int centerLayout = 2131492955;
    private static int ciTab = 2131492942;
    private static int currentTime = 2131492950;
    private static int dTitle = 2131492962;
    private static int edDtime = 2131492960;
    private static int edKind = 2131492954;
    private static int edName = 2131492951;
    private static int edPhon = 2131492952;
    private static int edTeam = 2131492953;
    private static int footerLayout = 2131492945;
    private static int fraDtime = 2131492956;
    private static int fraTeam = 2131492948;
    private static int imgStore = 2131492961;
    private static int mainLayout = 2131492939;
    private static int playerView = 2131492941;
    private static int playerView2 = 2131492943;
    private static int playerView3 = 2131492940;
    private static int playerView4 = 2131492944;
    private static int playerView5 = 2131492949;
    private static int sBtnClose = 2131492937;
    private static int sBtnPlayPause = 2131492959;
    private static int sBtnSetting = 2131492938;
    private static int sSeekBar = 2131492958;

}
