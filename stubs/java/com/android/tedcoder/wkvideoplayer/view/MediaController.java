// Stand-in for the video player library's MediaController: only its PageType (small or full-screen player) is used.
package com.android.tedcoder.wkvideoplayer.view;

public class MediaController {

	public enum PageType {
		EXPAND, SHRINK
	}

	private MediaController() {
	}
}
