/*
 * Checks on Robolectric that AccessTokenKeeper keeps a Weibo token built from sign-in values and
 * returns it on each later read. The token is parsed from a Bundle, written once, then read twice,
 * and its token string and expiry time are compared each time.
 */
package com.albevia.budiu.share;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccessTokenKeeperTest {

	/** A Weibo share sends the token kept from the sign-in, however often it is read. */
	@Test
	public void signInTokenIsKeptForLaterShares() {
		Context ctx = RuntimeEnvironment.getApplication();
		Bundle values = new Bundle();
		values.putString("access_token", "2.00abc");
		values.putString("expires_in", "3600");
		// The SDK builds the token from the same keys a sign-in response carries, here a token
		// string and an expires_in of 3600 seconds.
		Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
		AccessTokenKeeper.writeAccessToken(ctx, token);

		assertEquals("2.00abc", AccessTokenKeeper.readAccessToken(ctx).getToken());
		// A second read checks that reading does not consume or clear what was written.
		Oauth2AccessToken again = AccessTokenKeeper.readAccessToken(ctx);
		assertEquals("2.00abc", again.getToken());
		// The expiry comes from expires_in when the token is parsed, so it must come back
		// unchanged and not be worked out again on each read.
		assertEquals(token.getExpiresTime(), again.getExpiresTime());
	}
}
