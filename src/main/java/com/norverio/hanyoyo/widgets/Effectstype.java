package com.norverio.hanyoyo.widgets;

/**
 * NiftyDialogBuilder 的出现动画
 */
public enum Effectstype {
	Fadein
}
