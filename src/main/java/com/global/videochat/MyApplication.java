/*
 * Concrete application class; App.onCreate reads this class's AppSettings annotation, so these
 * values are what getSettings returns.
 */
package com.global.videochat;

import tordalix.app.libs.App;
import tordalix.app.libs.settings.AppSettings;

@AppSettings(
        config = R.xml.app_config,
        appKey = "@k@05TyRb1cbTRoQCA1vL5u9YeEsOCbZbtYwDVQgMnIueY@e@o",
        extraKey = "",
        buildType  = "release",
        market="google",
        senderId = "YOUR_SENDER_ID",
        host = "www.app-server.example",
        apiPath="/office/api.php",
        keyResourceId = R.raw.rsa_public_key
)
public class MyApplication extends App
{
    public MyApplication()
    {
    }

    @Override
    public void onCreate()
    {
        // Must stay first, because the superclass fills the settings here.
        super.onCreate();

    }
}
