/*
 * A final subclass of Encryptor that overrides every public method with the same steps. It uses
 * the same PEM reading, 2048-bit "BC" key generation, SHA256withRSA signatures and
 * RSA/ECB/PKCS1Padding cipher. An instance therefore behaves like a plain Encryptor. Every
 * override is final, so no further subclass can change these steps.
 */
package tordalix.app.libs.crypto;

import tordalix.app.libs.KeyHolder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.openssl.PEMReader;
import org.bouncycastle.openssl.PEMWriter;

public final class RsaEncryptor extends Encryptor
{
	@Override
	public final KeyHolder readKey(File file) throws IOException
	{
		PEMReader pr = new PEMReader(new FileReader(file));
		KeyHolder kp;
		try {
			// The try/finally closes the file reader even when the read or the Key cast throws.
			kp = new SimpleKeyHolder((Key) pr.readObject());
		} finally {
			pr.close();
		}
		return kp;
	}
	
	@Override
	public final KeyHolder readKey(String keyString) throws IOException
	{
		PEMReader pr = new PEMReader(new StringReader(keyString));
		// Only the first PEM object in the string is read; any later blocks are ignored.
		KeyHolder kp = new SimpleKeyHolder((Key) pr.readObject());

		pr.close();

		return kp;
	}

	@Override
	public final void generateKeyPair(File path, File privateKeyPath) throws IOException, NoSuchAlgorithmException, NoSuchProviderException
	{
		SecureRandom sr = new SecureRandom();
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "BC");
		// Without the "BC" provider registered, getInstance above throws NoSuchProviderException
		// before any file is written.
		kpg.initialize(2048, sr);

		KeyPair kp = kpg.generateKeyPair();
		PublicKey publicKey = kp.getPublic();

		PEMWriter pemWriter = new PEMWriter(new FileWriter(path));
		pemWriter.writeObject(publicKey);
		pemWriter.close();

		PEMWriter pemWriter2 = new PEMWriter(new FileWriter(privateKeyPath));
		// Writing the KeyPair puts the private key into this file, which is the form
		// readPrivateKey expects.
		pemWriter2.writeObject(kp);
		pemWriter2.close();
	}

	@Override
	public final boolean verify(byte[] byteData, byte[] sign, KeyHolder kp) throws InvalidKeyException,
			NoSuchAlgorithmException, SignatureException
	{
		Signature sig = Signature.getInstance("SHA256withRSA");
		sig.initVerify((PublicKey) kp.getKey());
		sig.update(byteData);
		// A signature that does not match yields false, while a malformed signature may throw
		// SignatureException instead.
		boolean result = sig.verify(sign);

		return result;
	}

	@Override
	public final byte[] encrypt(byte[] byteData, KeyHolder kp) throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		// When encrypting with a public key, the fresh SecureRandom supplies random padding bytes.
		// Encrypting the same data twice therefore gives different output.
		cipher.init(Cipher.ENCRYPT_MODE, kp.getKey(), new SecureRandom());
		return cipher.doFinal(byteData);
	}

	@Override
	public final KeyHolder readPrivateKey(File file) throws IOException
	{
		PEMReader pr = new PEMReader(new FileReader(file));
		KeyPair kp;
		try {
			// The file must decode to a KeyPair; a lone public key fails this cast.
			kp = (KeyPair) pr.readObject();
		} finally {
			pr.close();
		}
		Key key = kp.getPrivate();
		return new SimpleKeyHolder(key);
	}

	@Override
	public final byte[] decrypt(byte[] byteData, KeyHolder kp) throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		// doFinal throws BadPaddingException when the key does not match or the data was altered.
		cipher.init(Cipher.DECRYPT_MODE, kp.getKey());
		return cipher.doFinal(byteData);
	}

	@Override
	public final byte[] sign(byte[] byteData, KeyHolder kp) throws InvalidKeyException, NoSuchAlgorithmException,
			SignatureException
	{
		SecureRandom sr = new SecureRandom();
		Signature sig = Signature.getInstance("SHA256withRSA");
		// Signing requires a PrivateKey; a public key holder fails this cast.
		sig.initSign((PrivateKey) kp.getKey(), sr);
		sig.update(byteData);

		return sig.sign();
	}

}
