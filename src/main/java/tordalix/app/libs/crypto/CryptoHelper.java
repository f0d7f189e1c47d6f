/*
 * Lazily builds one shared Encryptor and one KeyHolder for the app. getKeyHolder reads PEM text
 * from a raw resource chosen by the app settings and parses it through the Encryptor. Both objects
 * live in static fields, so once built every caller gets the same instances.
 */
package tordalix.app.libs.crypto;

import android.content.Context;

import tordalix.app.libs.App;
import tordalix.app.libs.KeyHolder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class CryptoHelper
{
	private static Encryptor encryptor = null;
	private static KeyHolder keyHolder = null;

	
	public static KeyHolder getKeyHolder(Context context)
	{
		// If reading or parsing throws, the exception is printed and keyHolder stays null. That
		// null is returned, and the next call tries again.
		if (keyHolder == null) {
			try {
				// Going through getEncryptor registers the Bouncy Castle provider before the PEM
				// is parsed.
				encryptor = getEncryptor();
				App app = (App) context.getApplicationContext();
				String keyStr = readRawResource(context, app.getSettings().keyResourceId());
				keyHolder = encryptor.readKey(keyStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return keyHolder;
	}
	
	public static Encryptor getEncryptor()
	{
		if (encryptor == null) {
			Security.addProvider(new BouncyCastleProvider());
			encryptor = new Encryptor();
		}
		
		return encryptor;
	}
	
    /**
     * Reads a raw resource as text, one line per "\n"; returns "" on failure.
     */
    private static String readRawResource(Context context, int resId)
    {
       try
       {
           final InputStream in = context.getResources().openRawResource(resId);

           if (in != null) {
               final InputStreamReader inputreader = new InputStreamReader(in);
               final BufferedReader buffreader = new BufferedReader(inputreader);
               String line;
               StringBuilder text = new StringBuilder("");
               while ((line = buffreader.readLine()) != null) {
                   // Each line gets "\n" appended, so the text ends with a newline even when the
                   // resource does not.
                   text.append(line + "\n");
               }
               in.close();
               return text.toString();
           }
       } catch (Exception e) {
           e.printStackTrace();
       }

       return "";
    }
	
}
