/*
 * Exercises the ChannelManager singleton over AnySDK: calls from the game side, and callbacks sent
 * through the user listener as the channel would. Results are read from the messages the channel
 * sends to the game and from the SDK calls GameHarness records. Each test starts the game first,
 * then clears calls so only the test's own SDK traffic remains.
 */
package com.brarorio.channel;

import static com.brarorio.GameHarness.calls;
import static com.brarorio.GameHarness.messages;
import static com.brarorio.GameHarness.startGame;
import static com.brarorio.GameHarness.userListener;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.anysdk.framework.java.AnySDK;
import com.brarorio.GameHarness;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChannelManagerTest {
	/**
	 * The game's pay arguments as JSON; pay maps each field to an AnySDK key, for example
	 * productCount 60 to Product_Count=60 and ext vip1 to EXT=vip1, with numbers sent as strings.
	 */
	private static final String USED_ARGS = "{\"roleId\":\"r1\",\"serverId\":\"s1\",\"productPrice\":6,"
			+ "\"productId\":\"p1\",\"productName\":\"gems\",\"productCount\":60,\"roleGrade\":\"12\","
			+ "\"roleName\":\"hunter\",\"roleBalance\":\"100\",\"ext\":\"vip1\"}";
	private final ChannelManager channel = ChannelManager.getInstance();

	@Before
	public void startTheGame() {
		startGame();
		calls.clear();
	}

	/**
	 * Runs every task already due; channel messages and toasts posted to the main looper only
	 * appear after this.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds an expected message from alternating key and value arguments; an odd count throws on
	 * the missing value.
	 */
	private static Map<String, Object> message(Object... keysAndValues) {
		Map<String, Object> map = new TreeMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	@Test
	public void loginTellsTheGameThenShowsTheToolBar() {
		channel.login();
		idle();
		// The token is generated, so it is read back from the message; a second login must bring a
		// different one.
		String token = (String) messages.get(0).get("token");
		assertEquals(Arrays.asList(message("state", 1, "channelFlag", "and_anysdk", "action", "login", "token", token,
				"customParam", ChannelManager.getCustomParam(), "isSupportUserCenter", true)), messages);
		assertEquals(Arrays.asList("showToolBar 1"), calls);

		channel.login();
		idle();
		assertNotEquals(token, messages.get(1).get("token"));
	}

	@Test
	public void onlyAnInvalidSessionLogsInAgain() {
		// Code 5 with NETWORK_ERROR sends nothing; the same code only logs in again with
		// SESSION_INVALID.
		userListener().onCallBack(5, "NETWORK_ERROR");
		idle();
		assertEquals(Collections.emptyList(), messages);
		userListener().onCallBack(5, "SESSION_INVALID");
		idle();
		assertEquals("login", messages.get(0).get("action"));
	}

	@Test
	public void accountSwitchAndLogoutTellTheGame() {
		// Code 15 carries the new token t2 into a switchLogin message; the logout message has no
		// token.
		userListener().onCallBack(15, "t2");
		channel.logout();
		idle();
		assertEquals(Arrays.asList(
				message("state", 1, "channelFlag", "and_anysdk", "action", "switchLogin", "token", "t2",
						"isSupportUserCenter", true),
				message("state", 1, "channelFlag", "and_anysdk", "action", "logout")), messages);
		assertEquals(Arrays.asList("logout"), calls);
	}

	@Test
	public void payReadsTheGamesArgumentsAndPaysWithTheOnlyPlugin() {
		channel.pay("hunter", "s1", "6", "gems", USED_ARGS);
		idle();
		assertEquals(Arrays.asList("pay standin_iap {EXT=vip1, Product_Count=60, Product_Id=p1, Product_Name=gems, "
				+ "Product_Price=6, Role_Balance=100, Role_Grade=12, Role_Id=r1, Role_Name=hunter, Server_Id=s1}"),
				calls);
		assertEquals(Collections.emptyList(), messages);
	}

	@Test
	public void payWithAMissingArgumentOrNotOnePluginPaysNothing() {
		// Renaming ext leaves EXT missing; two plug-ins is not exactly one; neither pay reaches
		// the SDK, and one toast shows in all.
		channel.pay("hunter", "s1", "6", "gems", USED_ARGS.replace("\"ext\"", "\"other\""));
		GameHarness.iapPlugins = new ArrayList<String>(Arrays.asList("a", "b"));
		channel.pay("hunter", "s1", "6", "gems", USED_ARGS);
		idle();
		assertEquals(Collections.emptyList(), calls);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("不支持充值", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void accountCenterOpensTheChannelPlatform() {
		channel.showAccountCenter();
		assertEquals(Arrays.asList("enterPlatform"), calls);
	}

	@Test
	public void playerData() {
		// -1 is the value startGame set.
		assertEquals(-1, channel.getPlayerId());
		channel.setPlayerId(7);
		assertEquals(7, channel.getPlayerId());
		assertEquals("and_anysdk", channel.getChannelId());
		assertEquals(AnySDK.getInstance().getCustomParam(), ChannelManager.getCustomParam());
		channel.updatePlayerInfo("r1", "hunter", "12", "s1", "one");
		// The five player fields are logged joined by spaces under the ChannelManager tag.
		assertEquals("r1 hunter 12 s1 one", ShadowLog.getLogsForTag("ChannelManager").get(0).msg);
	}
}
