package tordalix.app.libs.settings;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Settings of the app, put on its App subclass and read by App.onCreate.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AppSettings {
    int config();
    String appKey();
    String extraKey();
    String buildType();
    String market();
    String senderId();
    String host();
    String apiPath();
    String[] licenseKeys() default {};
    String publicKey() default "";
    String appId() default "";
    String testDeploy() default "false";
    int keyResourceId();
}
