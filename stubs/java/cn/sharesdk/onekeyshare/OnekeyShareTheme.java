// Stand-in for ShareSDK's OnekeyShareTheme: the share panel's look (one only here).
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
	CLASSIC
}
