package com.albevia.budiu.stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.albevia.budiu.AppHost;
import com.albevia.budiu.framework.api.APIParams;
import com.albevia.budiu.framework.api.Params;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Requests built by the app's own APIParams and sent the way CommonService (GET of
 * getUrlWithQueryString) and UploadService (POST of getEntity) send them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ButtonServerTest {

	private static final String MAC = "11:22:33:44:55:66";

	private ButtonServer server;

	@Before
	public void setUp() throws Exception {
		server = new ButtonServer();
		server.start();
		server.pointApp();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static JsonObject send(Params params, boolean post) throws Exception {
		return AppHost.send(params, post);
	}

	private String register(String phone, String pwd) throws Exception {
		send(APIParams.getUserVercodeParam(phone), false);
		String code = server.lastCode(phone);
		assertNotNull(code);
		JsonObject r = send(APIParams.getBluetoothUserRegisterParam(phone, pwd, code), false);
		assertEquals(0, r.get("error_code").getAsInt());
		return r.getAsJsonObject("data").get("uid").getAsString();
	}

	@Test
	public void registerWithIssuedCodeThenLoginWithMd5Password() throws Exception {
		send(APIParams.getUserVercodeParam("13800000001"), false);
		String wrong = "000000".equals(server.lastCode("13800000001")) ? "111111" : "000000";
		assertEquals("验证码错误", send(APIParams.getBluetoothUserRegisterParam("13800000001", "secret", wrong), false)
				.get("error_msg").getAsString());

		String uid = register("13800000001", "secret");
		JsonObject ok = send(APIParams.getBluetoothUserUserLoginParam("13800000001", "secret"), false);
		assertEquals(uid, ok.getAsJsonObject("data").get("uid").getAsString());
		JsonObject bad = send(APIParams.getBluetoothUserUserLoginParam("13800000001", "other"), false);
		assertNotEquals(0, bad.get("error_code").getAsInt());
		assertEquals("密码错误", bad.get("error_msg").getAsString());
	}

	@Test
	public void bindingABoundTagAgainIsRefused() throws Exception {
		String uid = register("13800000002", "pw");
		JsonObject first = send(APIParams.getBluetoothBindBabyParam(uid, MAC, "1", "button", "1", "豆豆", "爸爸", "1", "", ""), false);
		assertEquals("1", first.getAsJsonObject("data").get("ret").getAsString());
		JsonObject again = send(APIParams.getBluetoothBindBabyParam(uid, MAC, "1", "button", null, null, "爸爸", "1", "", ""), false);
		assertEquals(ButtonData.MSG_HAS_BINDED, again.get("error_msg").getAsString());
		JsonObject login = send(APIParams.getBluetoothUserUserLoginParam("13800000002", "pw"), false);
		assertEquals(APIParams.getValidMac(MAC), login.getAsJsonObject("data").getAsJsonArray("babylist").get(0)
				.getAsJsonObject().get("mac").getAsString());
	}

	@Test
	public void healthStepsUploadedAreReturnedByDate() throws Exception {
		String uid = register("13800000003", "pw");
		send(APIParams.getBluetoothBindBabyParam(uid, MAC, "1", "button", "1", "豆豆", "爸爸", "1", "", ""), false);
		JsonObject up = send(APIParams.getHealthUpdateSteps(uid, MAC, "{\"2026121701\":0,\"2026121702\":120,\"2026121703\":30}"), true);
		assertEquals(0, up.get("error_code").getAsInt());

		JsonObject info = send(APIParams.getHealthHomeNew(uid, MAC, "20261217"), false).getAsJsonObject("data");
		assertEquals("150", info.get("all_steps").getAsString());
		assertEquals("02", info.getAsJsonArray("step_data").get(1).getAsJsonObject().get("title").getAsString());
		assertEquals("120", info.getAsJsonArray("step_data").get(1).getAsJsonObject().get("content").getAsString());
	}

	@Test
	public void badSignIsRefused() throws Exception {
		Params p = APIParams.getUserVercodeParam("13800000004");
		p.put("pid", "13800000005");
		assertNotEquals(0, send(p, false).get("error_code").getAsInt());
		assertEquals(null, server.lastCode("13800000005"));
	}
}
