package kd.ai.gai.flow.script.misc;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.RSAPrivateKeySpec;
import java.util.Base64;
import java.util.Map;

import javax.script.ScriptContext;

import kd.ai.gai.flow.dt.D;
import kd.ai.gai.flow.misc.Json;
import kd.ai.gai.flow.script.core.NativeFunction;

/**
 * The RSA private key of a JSON Web Key, from its modulus "n" and private exponent "d"
 * (Base64url).
 *
 * <p>P {@linkplain Map}|{@linkplain String}&nbsp;jwk<br>R {@linkplain java.security.PrivateKey}</p>
 */
public class JwkToRSAPrivateKey implements NativeFunction {

	@Override
	public String name() {
		return "JwkToRSAPrivateKey";
	}

	@Override
	public Object call(ScriptContext ctx, Object[] args) {
		Object v = args[0];
		if (v == null) {
			return null;
		}
		try {
			Map<?, ?> jwk = v instanceof Map ? (Map<?, ?>) v : (Map<?, ?>) Json.toObject(v.toString());
			BigInteger n = new BigInteger(1, Base64.getUrlDecoder().decode((String) jwk.get("n")));
			BigInteger d = new BigInteger(1, Base64.getUrlDecoder().decode((String) jwk.get("d")));
			return KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateKeySpec(n, d));
		} catch (Exception e) {
			throw D.e(e);
		}
	}
}
