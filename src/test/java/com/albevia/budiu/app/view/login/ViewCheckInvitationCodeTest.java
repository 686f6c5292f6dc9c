/*
 * Drives the invitation path end to end: setUp registers a first user, binds a tag to that user,
 * has the server issue an invitation code for the tag and registers a second user. The test then
 * logs the second user in to bind select. It enters a code that cannot match and expects the
 * server's error toast, then enters the issued code and walks through the face, name and relation
 * screens. On the safe tab it checks the title and the server's relation list. Finally it opens
 * the send-code screen, checks the fresh code against the server, and fires both share buttons.
 */
package com.albevia.budiu.app.view.login;

import static com.albevia.budiu.AppHost.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.albevia.budiu.AppHost;
import com.albevia.budiu.LoginActivity;
import com.albevia.budiu.RootActivity;
import com.albevia.budiu.framework.api.APIParams;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiubutton.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Joining a family by invitation: a user with no tag types another user's code, goes through face,
 * name and relation to the bound baby, then sends a code of his own from the safe tab.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewCheckInvitationCodeTest {

	/**
	 * The same six bytes as MAC, in reverse order and without colons; the host server's
	 * invite-code lookup is called with this form.
	 */
	private static final String MAC = "11:22:33:44:55:66";
	private static final String MAC12 = "665544332211";
	private static final String PWD = "budiu123";

	private AppHost host;
	/**
	 * The first user's id, which the test later uses to read the family list as that user.
	 */
	private String uidA;
	/**
	 * The code issued in setUp; the code shown later must differ from it.
	 */
	private String code;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		uidA = host.register("13800138000", PWD);
		host.bind(uidA, MAC, "豆豆");
		// the admin asked the server for a code and told it to the other user
		AppHost.send(APIParams.getInvitationCode(uidA, MAC), false);
		// The send's reply is ignored; the issued code is read back from the host's server
		// instead.
		code = host.server.lastInviteCode(MAC12);
		// The second user's id is not kept, because the test logs in with phone and password only.
		host.register("13900139000", PWD);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void joinByInvitationThenSendOwnCode() throws Exception {
		LoginActivity login = host.logInToBindSelect("13900139000", PWD);
		login.findViewById(R.id.re_invitation_code).performClick();
		host.pump(1000);
		View check = screen(R.id.view_check_invitation_code);
		assertTrue(check.isShown());

		// a wrong code: the server's message
		EditText edt = (EditText) check.findViewById(R.id.edt_invitation_code);
		// The wrong code must differ from the real one, so it is "0000" unless the issued code is
		// "0000", in which case it is "1111".
		edt.setText(code.equals("0000") ? "1111" : "0000");
		check.findViewById(R.id.re_check_invitation_code_finish).performClick();
		host.until(() -> "邀请码错误".equals(ShadowToast.getTextOfLatestToast()), 5000, "wrong code toast");
		// A rejected code leaves the check screen up, so the same field and button are reused
		// below.
		assertTrue(check.isShown());
		host.pump(600);

		edt.setText(code);
		check.findViewById(R.id.re_check_invitation_code_finish).performClick();
		host.until(() -> screen(R.id.view_set_baby_face).isShown(), 5000, "face screen");
		// A correct code makes the app store the first user's tag address as the one being bound,
		// before any face or name is chosen.
		assertEquals(MAC, AppData.getInstance().getString("cur_bind_baby_mac"));
		host.pump(500);
		View face = screen(R.id.view_set_baby_face);
		((ViewPager) face.findViewById(R.id.vp_setbaby_face)).setCurrentItem(3, false);
		host.pump(300);
		face.findViewById(R.id.re_set_baby_face).performClick();
		host.until(() -> screen(R.id.view_baby_name_add).isShown(), 5000, "name screen");
		View name = screen(R.id.view_baby_name_add);
		((EditText) name.findViewById(R.id.edt_name)).setText("小豆");
		name.findViewById(R.id.re_setbabyname_finish).performClick();
		host.until(() -> screen(R.id.view_baby_relation_add).isShown(), 5000, "relation screen");
		View relation = screen(R.id.view_baby_relation_add);
		// Mother is chosen here; the server's role for this member is asserted further down.
		relation.findViewById(R.id.rl_mother).performClick();
		relation.findViewById(R.id.re_bind_finish).performClick();
		host.shoot("bind_invite_relation");

		RootActivity root = host.reach(RootActivity.class, 20000);
		host.pump(2000);
		host.shoot("bind_invite_safe");
		View safe = screen(R.id.view_safe);
		assertTrue(safe.isShown());
		// The title keeps the name given when the tag was first bound, not the "小豆" typed on the
		// name screen.
		assertEquals("豆豆", ((TextView) safe.findViewById(R.id.bar_tv_title)).getText().toString());
		// the server has the second user in the family, as mother
		JsonArray kin = AppHost.send(APIParams.getGetBindRelationListParam(uidA, MAC), false)
				.getAsJsonObject("data").getAsJsonArray("user");
		// The list holds the first user at index 0 and the joiner at index 1; the member check
		// relies on that order.
		assertEquals(2, kin.size());
		JsonObject member = kin.get(1).getAsJsonObject();
		assertEquals("13900139000", member.get("phone").getAsString());
		assertEquals("妈妈", member.get("role").getAsString());
		// The joiner's status is "0", while the user who binds by scan gets "1" in the scan test.
		assertEquals("0", member.get("status").getAsString());

		// his own code, issued by the server, shown and handed to the share stand-ins
		root.findViewById(R.id.rl_invitation_code).performClick();
		host.until(() -> screen(R.id.view_send_invitation_code).isShown(), 5000, "send invitation code");
		View send = screen(R.id.view_send_invitation_code);
		TextView shown = (TextView) send.findViewById(R.id.tv_invitation_code);
		host.until(() -> shown.getText().length() > 0, 5000, "code shown");
		host.shoot("bind_invite_send_code");
		String own = shown.getText().toString();
		// Opening the send screen made the server issue a new code, so the latest code for the tag
		// is now this one and no longer the setUp code.
		assertEquals(host.server.lastInviteCode(MAC12), own);
		assertNotEquals(code, own);

		// The flag is cleared first, so a true value afterwards can only come from the click.
		AppData.getInstance().putBoolean("wx_request", false);
		send.findViewById(R.id.re_send_weixin).performClick();
		host.pump(500);
		assertTrue(AppData.getInstance().getBoolean("wx_request"));
		send.findViewById(R.id.re_send_message).performClick();
		host.pump(300);
		// The SMS button starts an activity; the recorded intent must be a SENDTO whose body
		// carries the user's own code.
		Intent sms = shadowOf(root).getNextStartedActivity();
		assertNotNull(sms);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains(own));
	}
}
