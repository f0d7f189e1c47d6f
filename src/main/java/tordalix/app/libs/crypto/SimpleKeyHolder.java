/*
 * The KeyHolder that the Encryptor read methods return; it keeps the given Key and returns it as
 * is.
 */
package tordalix.app.libs.crypto;

import tordalix.app.libs.KeyHolder;

import java.security.Key;

public final class SimpleKeyHolder implements KeyHolder
{
	private Key key;


	public SimpleKeyHolder(Key key)
	{
		this.key = key;
	}


	@Override
	public final Key getKey()
	{
		return this.key;
	}
}
