/*
 * Tests the crash screen and its report upload against a local HTTP server that writes each posted
 * form into a numbered folder under a temporary directory, 1 for the first, with one file per
 * field and uploaded files under file. The report URL is reached through JVM proxy properties
 * pointed at that server, and stopServer clears them so later tests connect normally. The report
 * runs while the test thread sleeps, so tests poll in real time and idle the looper until the
 * screen finishes.
 */
package com.brarorio.helper;

import static com.brarorio.GameHarness.startGame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import com.brarorio.ast.R;
import com.brarorio.ast.jslr;

import crashserver.CrashReportServer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
	@Rule
	public TemporaryFolder reports = new TemporaryFolder();
	private HttpServer server;

	/** The report URL's host does not resolve here: a proxy setting sends it to this machine. */
	private void proxyTo(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	private void startServer() throws IOException {
		// Port 0 lets the system pick a free port; the chosen one is read back for the proxy.
		server = CrashReportServer.start(0, reports.getRoot());
		proxyTo(server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (server != null) {
			server.stop(0);
		}
	}

	/**
	 * The game is started first; onNativeCrashed then opens the crash screen from it, and the
	 * recorded intent is built into a real activity.
	 */
	private static CrashHandler openCrashScreen(String luaStack) {
		jslr game = startGame().get();
		CrashHandler.onNativeCrashed(luaStack);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(CrashHandler.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(CrashHandler.class, intent).setup().get();
	}

	/**
	 * Polls at most 200 times 25 ms, about 5 s of real time; on timeout it returns quietly and the
	 * caller's asserts fail.
	 */
	private static void waitUntilFinished(Activity activity) throws InterruptedException {
		for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void crashScreenShowsItsTipAndCloseFinishesIt() {
		CrashHandler crash = openCrashScreen("stack");
		assertEquals(crash.getString(R.string.crash_title), crash.getTitle());
		assertEquals(crash.getString(R.string.crash_tip), ((TextView) crash.findViewById(R.id.crashText)).getText());
		crash.findViewById(R.id.close).performClick();
		assertTrue(crash.isFinishing());
	}

	@Test
	public void reportUploadsTheDumpWithTheInterfaceLogsThenDeletesIt() throws Exception {
		startServer();
		CrashHandler crash = openCrashScreen("lua stack here");
		File files = crash.getApplication().getFilesDir();
		// Bytes that text or form encoding could alter, such as 0xff, CR LF and two dashes, must
		// reach the server unchanged.
		byte[] dump = { 0, 1, 2, (byte) 0xff, '\r', '\n', '-', '-' };
		Files.write(new File(files, "a.dmp").toPath(), dump);
		// Only logs 1 and 3 exist; the message still lists msg1 to msg5, with empty bodies for 2,
		// 4 and 5.
		Files.write(new File(files, "interface1.log").toPath(), "first log".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(files, "interface3.log").toPath(), "third log".getBytes(StandardCharsets.UTF_8));

		crash.findViewById(R.id.report).performClick();
		assertEquals(crash.getString(R.string.getting_log), shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		waitUntilFinished(crash);

		assertTrue(crash.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// An uploaded dump is deleted from the files folder.
		assertFalse(new File(files, "a.dmp").exists());
		// Folder 1 holds the first form the server received.
		File report = new File(reports.getRoot(), "1");
		assertEquals("mobile_jslr_android", read(new File(report, "game")));
		assertArrayEquals(dump, Files.readAllBytes(new File(report, "file/a.dmp").toPath()));
		String msg = read(new File(report, "msg"));
		assertTrue(msg, msg.contains("MODEL=" + Build.MODEL + "<br/>"));
		assertTrue(msg, msg.contains("lua stack here"));
		assertTrue(msg, msg.contains("\nmsg1\nfirst log\n\nmsg2\n\nmsg3\nthird log\n\nmsg4\n\nmsg5\n"));
	}

	@Test
	public void reportWithoutADumpUploadsNothingAndStillFinishes() throws Exception {
		startServer();
		CrashHandler crash = openCrashScreen("stack");
		crash.findViewById(R.id.report).performClick();
		waitUntilFinished(crash);
		assertTrue(crash.isFinishing());
		// Without a dump no form is posted, so the server's folder stays empty, yet the screen
		// still closes.
		assertEquals(0, reports.getRoot().list().length);
	}

	@Test
	public void reportStillRunningAfterFiveSecondsSaysItFailed() throws Exception {
		// This socket accepts connections but never answers, so the upload cannot complete.
		try (ServerSocket silent = new ServerSocket(0)) {
			proxyTo(silent.getLocalPort());
			CrashHandler crash = openCrashScreen("stack");
			Files.write(new File(crash.getApplication().getFilesDir(), "b.dmp").toPath(), new byte[] { 1 });
			crash.findViewById(R.id.report).performClick();
			Dialog progress = ShadowDialog.getLatestDialog();
			// Five seconds of looper time fire the timeout without real waiting: the progress
			// dialog closes, a failure alert shows, and the screen stays open.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			assertFalse(progress.isShowing());
			AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(crash.getString(R.string.get_log_faild), shadowOf(alert).getMessage());
			assertFalse(crash.isFinishing());
		}
	}

	@Test
	public void reportErrorPostsTheFormWithoutADump() throws Exception {
		startServer();
		// Called directly on the test thread; the form is on disk when it returns, and the message
		// ends with the separator line and the stack.
		new LogTask(null, null, null, null).reportError("lua stack here");
		File report = new File(reports.getRoot(), "1");
		assertEquals("mobile_jslr_android", read(new File(report, "game")));
		String msg = read(new File(report, "msg"));
		assertTrue(msg, msg.contains("BRAND=" + Build.BRAND + "<br/>"));
		assertTrue(msg, msg.endsWith("========================\nlua stack here\n"));
	}

	@Test
	public void mobileInfoJoinsTheBuildFields() {
		// Each Build field is written as NAME=value followed by <br/>, including the last.
		String info = CrashHandler.getMobileInfo();
		assertTrue(info, info.contains("MODEL=" + Build.MODEL + "<br/>"));
		assertTrue(info, info.contains("MANUFACTURER=" + Build.MANUFACTURER + "<br/>"));
		assertTrue(info, info.endsWith("<br/>"));
	}
}
