package kd.ai.gai.flow.script.misc;

import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.script.ScriptContext;

import kd.ai.gai.flow.dt.D;
import kd.ai.gai.flow.script.core.NativeFunction;

/**
 * AES encryption in ECB mode with PKCS5 padding.
 *
 * <p>P {@linkplain String}|byte[]&nbsp;data, {@linkplain String}&nbsp;key (16, 24 or 32 bytes in
 * UTF-8)<br>R {@linkplain String} the cipher text in Base64</p>
 */
public class AES_ECB_PKCS5 implements NativeFunction {

	@Override
	public String name() {
		return "AES_ECB_PKCS5";
	}

	@Override
	public Object call(ScriptContext ctx, Object[] args) {
		if (args.length != 2) {
			throw new IllegalArgumentException("args.length is " + args.length);
		}
		Object v = args[0];
		if (v == null) {
			return null;
		}
		byte[] data = v instanceof byte[] ? (byte[]) v : v.toString().getBytes(D.UTF_8);
		return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, data, args[1]));
	}

	/**
	 * A key of another length fails with the JDK's InvalidKeyException message.
	 */
	static byte[] run(int mode, byte[] data, Object key) {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(mode, new SecretKeySpec(key.toString().getBytes(D.UTF_8), "AES"));
			return c.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw D.e(e);
		}
	}
}
