/*
 * Uploads a raw byte body with PUT and returns the response text, decoded with the caller's
 * charset or with the JVM default when that argument is null. HttpHeaderUtil.copyHeaders copies
 * both the headers at index 3 and the cookies at index 4. An IOException is wrapped in
 * IscBizException, and the stream is closed in a finally block.
 */
package kd.ai.gai.flow.script.misc;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.Map;

import javax.script.ScriptContext;

import kd.ai.gai.flow.db.DbUtil;
import kd.ai.gai.flow.dt.D;
import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.misc.HttpConnectionDecorator;
import kd.ai.gai.flow.misc.NetUtil;
import kd.ai.gai.flow.script.core.NativeFunction;

public class HttpUploadFileX implements NativeFunction {

	@Override
	public String name() {
		return "HttpUploadFileX";
	}

	@Override
	public Object call(ScriptContext ctx, Object[] args) {
		String url = D.s(args[0]);
		byte[] body = (byte[])args[1];
		String charset = args[2] == null ? Charset.defaultCharset().name() : (String)args[2];
		Map<String, Object> headers = HttpHeaderUtil.copyHeaders(args, 3);
		Map<String, Object> cookies = HttpHeaderUtil.copyHeaders(args, 4);
		HttpConnectionDecorator decorator = new HttpConnectionDecorator(cookies, headers);
		InputStream in = null;
		try {
			in = NetUtil.httpAccess(url, "PUT", body, (String)headers.get("content-type"), decorator, NetUtil.TIMEOUT);
			Reader reader = new InputStreamReader(in, charset);
			String result = NetUtil.readText(reader);
			return HttpUtil.compositeReturns(decorator.getResponseCode(), cookies, headers, result);
		} catch (IOException e) {
			throw new IscBizException(e);
		} finally {
			DbUtil.close(in);
		}
	}
}
