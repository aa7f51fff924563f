package kd.ai.gai.flow.script.misc;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.script.ScriptContext;

import kd.ai.gai.flow.dt.D;
import kd.ai.gai.flow.script.core.NativeFunction;

/**
 * The inverse of AES_ECB_PKCS5.
 *
 * <p>P {@linkplain String}&nbsp;base64CipherText, {@linkplain String}&nbsp;key<br>R
 * {@linkplain String} the plain text, decoded as UTF-8</p>
 */
public class AES_ECB_PKCS5_Decrypt implements NativeFunction {

	@Override
	public String name() {
		return "AES_ECB_PKCS5_Decrypt";
	}

	@Override
	public Object call(ScriptContext ctx, Object[] args) {
		if (args.length != 2) {
			throw new IllegalArgumentException("args.length is " + args.length);
		}
		if (args[0] == null) {
			return null;
		}
		byte[] data = Base64.getDecoder().decode(args[0].toString());
		return new String(AES_ECB_PKCS5.run(Cipher.DECRYPT_MODE, data, args[1]), D.UTF_8);
	}
}
