/*
 * Checks two encodings APIParams applies to request parameters. The _sign value must be the
 * lower-case hex MD5 of the other parameters in sorted form. The health upload's data field must
 * be base64 of the gzipped JSON.
 */
package com.albevia.budiu.framework.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class APIParamsSignTest {

	@Test
	public void signIsLowerMd5HexOfSortedParams() throws Exception {
		Params param = APIParams.getServerTime();
		String sign = param.get(APIParams.NAME_SIGN);
		// The sign is removed before sorting because it was computed over the parameters without
		// itself.
		param.getParams().remove(APIParams.NAME_SIGN);
		byte[] digest = MessageDigest.getInstance("MD5").digest(param.getParamSortString().getBytes("UTF-8"));
		// %032x keeps leading zeros, so a digest with a small first byte still gives 32
		// characters.
		assertEquals(String.format("%032x", new BigInteger(1, digest)), sign);
	}

	@Test
	public void healthDataIsGzipBase64OfJson() throws Exception {
		// The Chinese key and value check that the text goes through as UTF-8.
		String json = "{\"2026121701\":120,\"2026121702\":0,\"名\":\"宝宝\"}";
		Params param = APIParams.getHealthUpdateSteps("7", "11:22:33:44:55:66", json);
		String data = param.get(APIParams.NAME_DATA);
		// Only the standard base64 alphabet is allowed, so no line breaks or URL-safe characters.
		assertTrue(data.matches("[A-Za-z0-9+/=]+"));
		InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[256];
		// read returns -1 at end of stream, which ends the loop.
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		assertEquals(json, new String(out.toByteArray(), "UTF-8"));
	}
}
