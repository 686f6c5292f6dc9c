package com.albevia.budiu.framework.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.albevia.budiu.app.config.MsgConfig;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiubutton.R;

import org.junit.After;
import org.junit.Test;

/** A net result goes to the registered components of its MsgConfig row, marked with its sender. */
public class CommonObservableTest {

	/** Keeps the last net result it got. */
	static class Receiver implements UIObservableHandler {
		Request net;

		@Override
		public void updateView(int target, Request data) {
		}

		@Override
		public void viewHandle(Request data) {
		}

		@Override
		public void netHandle(Request data) {
			net = data;
		}
	}

	private final int[] ids = { R.id.view_personal_settings, R.id.view_user_name, R.id.view_setting, R.id.view_safe };

	@After
	public void tearDown() {
		for (int id : ids) ComponentControler.getInstance().delUIObservable(id);
	}

	@Test
	public void resultReachesRowOnly() {
		// row MSG_EDIT_USER: view_personal_settings, view_user_name, view_setting
		Receiver settings = new Receiver(), userName = new Receiver(), outside = new Receiver();
		ComponentControler.getInstance().addUIObservable(R.id.view_personal_settings, settings);
		ComponentControler.getInstance().addUIObservable(R.id.view_user_name, userName);
		ComponentControler.getInstance().addUIObservable(R.id.view_safe, outside);
		// view_setting is in the row but not registered: it is skipped

		Request rqt = new Request();
		rqt.putExtra("net_response_api", "user_edit");
		CommonObservable.getInstance().updateNetData(R.id.view_user_name, MsgConfig.msg_configs[MsgConfig.MSG_EDIT_USER], rqt);

		assertSame(rqt, settings.net);
		assertSame(rqt, userName.net);
		assertNull(outside.net);
		assertEquals(R.id.view_user_name, rqt.getIntExtra("what_from", -1));
	}
}
