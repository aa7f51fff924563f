/*
 * Tests the encoding functions of the script language: AES/ECB/PKCS5 round trips, Base64,
 * PseudoBase64, and the conversion of an RSA JWK into a PrivateKey. It also tests packing text or
 * a UUID into 16 bytes. The JWK test generates a fresh RSA pair and builds the JWK from it. It
 * then signs data with the converted key and verifies the signature with the generated public key,
 * which proves the two keys match.
 */
package kd.ai.gai.flow.script.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import kd.ai.gai.flow.script.Script;

class EncodingFunctionsTest {

    static Object run(String script, Map<String, Object> vars) {
        return Script.compile(script).eval(vars);
    }

    /**
     * BigInteger.toByteArray adds a leading zero byte when the top bit is set, to keep the sign.
     * JWK numbers are unsigned, so that byte is dropped before URL-safe Base64 without padding.
     */
    private static String b64url(BigInteger i) {
        byte[] b = i.toByteArray();
        if (b[0] == 0) {
            b = Arrays.copyOfRange(b, 1, b.length);
        }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    /** AES there and back, Base64 both ways, a JWK as a key, PseudoBase64, binary16. */
    @Test
    void encodings() throws Exception {
        Map<String, Object> vars = new HashMap<>();
        vars.put("text", "Grüße, 世界!");
        vars.put("key", "0123456789abcdef");
        // The key is 16 bytes of text; the text holds non-ASCII characters to test the charset.
        assertEquals("Grüße, 世界!", run("AES_ECB_PKCS5_Decrypt(AES_ECB_PKCS5(text, key), key)", vars));
        assertEquals(Arrays.asList("aGk=", "hi"), run("[Base64Encode('hi'), Base64Decode('aGk=')]", vars));
        assertEquals("Grüße, 世界!", run("String.PseudoBase64Decode(String.PseudoBase64Encode(text))", vars));

        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair pair = gen.generateKeyPair();
        RSAPrivateKey k = (RSAPrivateKey) pair.getPrivate();
        Map<String, Object> jwk = new HashMap<>();
        jwk.put("kty", "RSA");
        // Only n and d are supplied, which is enough to build the private key.
        jwk.put("n", b64url(k.getModulus()));
        jwk.put("d", b64url(k.getPrivateExponent()));
        vars.put("jwk", jwk);
        Signature sign = Signature.getInstance("SHA256withRSA");
        PrivateKey key = (PrivateKey) run("JwkToRSAPrivateKey(jwk)", vars);
        // The same JWK given as a map and as JSON text must produce equal keys.
        assertEquals(key, run("JwkToRSAPrivateKey(String.FormatJson(jwk))", vars));
        sign.initSign(key);
        sign.update("data".getBytes());
        Signature verify = Signature.getInstance("SHA256withRSA");
        verify.initVerify(pair.getPublic());
        verify.update("data".getBytes());
        assertTrue(verify.verify(sign.sign()));

        // its last byte, 0x10, is no padding count
        UUID id = UUID.fromString("0f1e2d3c-4b5a-6978-8796-a5b4c3d2e110");
        vars.put("id", id.toString());
        assertEquals(id.toString().replace("-", ""), run("String.fromBinary16(String.toBinary16(id))", vars));
        // Two characters fit in the 16 bytes that getBytes2 returns.
        List<?> text = (List<?>) run("b = String.toBinary16('世界'); [String.getBytes2(b), String.fromBinary16(b)]", vars);
        assertEquals(16, ((byte[]) text.get(0)).length);
        assertEquals("世界", text.get(1));
    }

    /** A key of a wrong length, 16 bytes of text. */
    @Test
    void failures() {
        Map<String, Object> vars = new HashMap<>();
        // A 5-byte key is not a valid AES key length.
        assertThrows(RuntimeException.class, () -> run("AES_ECB_PKCS5('x', 'short')", vars));
        assertThrows(RuntimeException.class, () -> run("String.toBinary16('sixteen bytes!!!')", vars));
        // A null input gives null, even with a key that would fail.
        assertEquals(null, run("AES_ECB_PKCS5(null, 'short')", vars));
    }
}
