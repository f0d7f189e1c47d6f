/*
 * Holds one java.security.Key per instance, set by the one-argument constructor or left null by
 * the no-argument one; the static build descriptors are private with no accessors.
 */
package tordalix.app.libs;

import java.security.Key;

public class LibraryInfo {
    private static String libraryPackage = "tordalix.app.libs";
    private static String buildType = "release";
    private static String suffix = "";
    private static int versionCode = 26;
    private static String versionName = "1.0.8";
	private static boolean initialized;

    public Key key;

    public LibraryInfo() {}

    public LibraryInfo(Key key) {
        this.key = key;
    }

    public Key getKey()
    {
        return key;
    }

}
