package com.unionconfig;

/**
 * Keys of the union config table (segment, channel, number1..3) for the rows the SDK reads.
 */
public class TalsaRenUnionConfig {
	/** Segment of the login channels' rows. */
	public static String segment = "login";
	/** Channel of the Facebook row: number1 app id, number2 app secret, number3 callback URL. */
	public static String facebook_channel = "facebook";
}
