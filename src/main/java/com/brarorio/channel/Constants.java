/*
 * Holds the channel id string that ChannelManager.getChannelId returns.
 */
package com.brarorio.channel;

public class Constants {
	
    public static final String channel = "and_anysdk"; //渠道id

}
