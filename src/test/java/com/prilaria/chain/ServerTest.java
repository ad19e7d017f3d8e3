/*
 * Base class for these tests. Before each test it starts ShopApiServer and keeps it in server, so
 * tests can read or change its data, and it stops the server afterwards. waitFor polls a condition
 * while idling the main looper.
 */
package com.prilaria.chain;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prilaria.chain.stub.ShopApiServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;

/**
 * テスト共通：APIサーバーの代役を起動し、応答を待つ
 */
public abstract class ServerTest {

	protected ShopApiServer server;

	@Before
	public void startServer() throws Exception {
		server = ShopApiServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** メインスレッドを回しながら条件を待つ（最大10秒） */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		// The deadline is 10 s from now. The condition is checked after each idle, so a condition
		// that is already true returns without sleeping.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
		}
	}
}
