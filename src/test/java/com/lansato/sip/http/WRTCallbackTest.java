/*
 * Checks that WRTCallback hands a response that okhttp delivers on a worker thread back to the
 * main looper. A JSON body reaches onResponse parsed, and a body that does not parse reaches
 * onFailure. The callback under test records in three fields what it was given and whether it ran
 * on the main looper, and each test reads them only after idling that looper.
 */
package com.lansato.sip.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WRTCallbackTest {
	private JSONObject result;
	private IOException failure;
	private boolean onMainThread;

	/**
	 * Each override records its argument and the thread it ran on; onFailure calls the base first
	 * so the base handling still runs.
	 */
	private final WRTCallback<JSONObject> callback = new WRTCallback<JSONObject>(new StringParser()) {
		@Override
		public void onResponse(JSONObject response) {
			onMainThread = Looper.myLooper() == Looper.getMainLooper();
			result = response;
		}

		@Override
		public void onFailure(IOException e) {
			super.onFailure(e);
			onMainThread = Looper.myLooper() == Looper.getMainLooper();
			failure = e;
		}
	};

	/** Calls okhttp's onResponse from a worker thread, as okhttp does, with a 200 answer. */
	private void answerFromWorker(String body) throws InterruptedException {
		final Response response = new Response.Builder()
				.request(new Request.Builder().url("http://login.example:8080/tnserver/user/apps").build())
				.protocol(Protocol.HTTP_1_1).code(200).message("OK")
				.body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				callback.onResponse(null, response);
			}
		});
		worker.start();
		// join makes sure the worker has finished before the test reads the fields.
		worker.join();
	}

	@Test
	public void deliversTheParsedBodyOnTheMainThread() throws Exception {
		answerFromWorker("{\"status\":1}");
		// Still null after the worker has finished: the delivery was posted to the main looper
		// rather than run on the worker, and only idle runs it.
		assertNull(result);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, result.getInt("status"));
		assertTrue(onMainThread);
		assertNull(failure);
	}

	@Test
	public void sendsABodyThatIsNotJsonToOnFailure() throws Exception {
		// An HTML body fails to parse as JSON, which the callback reports as an IOException rather
		// than as a result.
		answerFromWorker("<html>Bad gateway</html>");
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(failure);
		assertTrue(onMainThread);
		assertNull(result);
	}
}
