/*
 * Checks that LoginOkReponseJson.parse turns a login reply into nested beans: the reply, its bound
 * communities, each community's named server entries, and their domain and port addresses. It also
 * checks that parse returns null, not a partial object, when an address has no port. The JSON is
 * built by joining strings, so the order of entries fixes the list indexes the assertions read.
 */
package com.lansato.sip.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginOkReponseJsonTest {
	/**
	 * Builds one community object with exactly two server entries: W_TALK at index 0 on port 5060
	 * and W_MSG at index 1 on port 5070. Arguments are pasted in unescaped, so they must not
	 * contain quotes.
	 */
	private static String community(String id, String name, int status, String talk, String msg) {
		return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"status\":" + status + ",\"serverAddressList\":["
				+ "{\"name\":\"W_TALK\",\"addressList\":[{\"domin\":\"" + talk + "\",\"port\":5060}]},"
				+ "{\"name\":\"W_MSG\",\"addressList\":[{\"domin\":\"" + msg + "\",\"port\":5070}]}]}";
	}

	@Test
	public void readsAFullLoginReplyWithTwoCommunities() throws Exception {
		LoginOkReponseJson reply = LoginOkReponseJson.parse(new JSONObject("{\"status\":1,\"appID\":\"app1001\",\"bindServerAddressList\":["
				+ community("10000001", "Garden", 1, "talk1.example", "msg1.example") + ","
				+ community("10000002", "Lake", 2, "talk2.example", "msg2.example") + "]}"));

		assertEquals("app1001", reply.getAppID());
		assertEquals(2, reply.getBindServerAddressList().size());
		// Index 1 is the second community passed in, "Lake", because list order follows the JSON
		// array order.
		LoginOkReponseJson.BindServerAddress lake = reply.getBindServerAddressList().get(1);
		assertEquals("10000002", lake.getId());
		assertEquals("Lake", lake.getName());
		assertEquals(2, lake.getStatus());
		LoginOkReponseJson.ServerAddress msg = lake.getServerAddressList().get(1);
		assertEquals("W_MSG", msg.getName());
		assertEquals("msg2.example", msg.getAddressList().get(0).getDomin());
		assertEquals(5070, msg.getAddressList().get(0).getPort());
	}

	@Test
	public void aReplyMissingAnAddressPortIsNull() throws Exception {
		// The only address has "domin" but no "port", and that alone must make the whole reply
		// null.
		assertNull(LoginOkReponseJson.parse(new JSONObject("{\"appID\":\"a\",\"bindServerAddressList\":[{\"id\":\"1\",\"name\":\"n\",\"status\":1,"
				+ "\"serverAddressList\":[{\"name\":\"W_TALK\",\"addressList\":[{\"domin\":\"d\"}]}]}]}")));
	}
}
