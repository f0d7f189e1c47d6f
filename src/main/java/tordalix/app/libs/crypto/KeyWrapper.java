/*
 * Holds one Key given at construction and returns it unchanged.
 */
package tordalix.app.libs.crypto;

import java.security.Key;

public class KeyWrapper
{
	private Key key;


	public KeyWrapper(Key key)
	{
		this.key = key;
	}


	public Key getKey()
	{
		return  this.key;
	}
}
