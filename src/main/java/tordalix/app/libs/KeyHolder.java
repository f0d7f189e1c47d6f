/*
 * Declares one getter that hands a java.security Key to callers.
 */
package tordalix.app.libs;

import java.security.Key;

public interface KeyHolder {
    Key getKey();
}
