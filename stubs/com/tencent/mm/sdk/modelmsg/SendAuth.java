// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelmsg.SendAuth): signing in with WeChat.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {

	public static class Req extends BaseReq {

		public String scope;
		public String state;

		public Req() {
		}

		@Override
		public int getType() {
			return 1;
		}
	}

	public static class Resp extends BaseResp {

		/** Authorization code the app trades for a token. */
		public String code;
		/** The state of the request, given back unchanged. */
		public String state;
	}
}
