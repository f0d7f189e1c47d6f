/*
 * Final class with no members: it cannot be subclassed and holds nothing.
 */
package tordalix.app.libs;

public final class LibraryConstants {

}
