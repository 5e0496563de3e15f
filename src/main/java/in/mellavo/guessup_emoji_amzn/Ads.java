package in.mellavo.guessup_emoji_amzn;

/**
 * Screen and puzzle that the interstitial and offerwall callbacks report.
 */
public class Ads {
	public static String screen = "";
	public static String puzzleInfo = "";
}
