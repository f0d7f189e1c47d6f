/*
 * Round-trips RSA key generation, PEM reading, encryption and signing through Encryptor and
 * RsaEncryptor, checking each signature against the JDK's SHA256withRSA and against a one-bit
 * change. A second test checks that the public key the app reads through CryptoHelper pairs with
 * the server's private PEM key. CryptoHelper.getEncryptor must run first so its provider is
 * registered.
 */
package tordalix.app.libs.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.PublicKey;
import java.security.Signature;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tordalix.app.libs.KeyHolder;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Small enough to fit in a single RSA block.
     */
    private final byte[] data = "otp 1234".getBytes();

    @Test
    public void pemKeyPairEncryptsAndSigns() throws Exception {
        CryptoHelper.getEncryptor(); // registers the BC provider
        // Both classes run the same steps, each with its own new key pair.
        for (Encryptor encryptor : new Encryptor[] {new Encryptor(), new RsaEncryptor()}) {
            File publicPem = tmp.newFile();
            File privatePem = tmp.newFile();
            encryptor.generateKeyPair(publicPem, privatePem);
            KeyHolder publicKey = encryptor.readKey(publicPem);
            KeyHolder privateKey = encryptor.readPrivateKey(privatePem);
            assertArrayEquals(data, encryptor.decrypt(encryptor.encrypt(data, publicKey), privateKey));
            byte[] signature = encryptor.sign(data, privateKey);
            // Reads the public key again from its PEM text, covering the String overload of
            // readKey.
            assertTrue(encryptor.verify(data, signature,
                    encryptor.readKey(new String(Files.readAllBytes(publicPem.toPath())))));
            Signature sha256 = Signature.getInstance("SHA256withRSA"); // not the collision-prone SHA-1
            sha256.initVerify((PublicKey) publicKey.getKey());
            sha256.update(data);
            assertTrue(sha256.verify(signature));
            // Flips the lowest bit of the last byte; verify must then return false.
            signature[signature.length - 1] ^= 1;
            assertFalse(encryptor.verify(data, signature, publicKey));
        }
    }

    @Test
    public void cryptoHelperReadsTheAppKeyResource() throws Exception {
        Encryptor encryptor = CryptoHelper.getEncryptor();
        // The key comes from the application's key resource.
        KeyHolder appKey = CryptoHelper.getKeyHolder(RuntimeEnvironment.getApplication());
        KeyHolder serverKey = encryptor.readPrivateKey(new File("stubs/server/rsa_private_key.pem"));
        // Decrypting with the server's key gives back the data, which shows that the two keys form
        // a pair.
        assertArrayEquals(data, encryptor.decrypt(encryptor.encrypt(data, appKey), serverKey));
    }
}
