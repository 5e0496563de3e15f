/*
 * Declares an empty Connection class with no members.
 */
package in.mellavo.guessup_emoji_amzn;

public class Connection {}
