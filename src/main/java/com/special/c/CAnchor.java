package com.special.c;

/**
 * 锚点
 */
public enum CAnchor {
	/**
	 * Edge anchors; CENTRE and the corner anchors TL to BR follow.
	 */
	TOP, BOTTOM, LEFT, RIGHT,
	/**
	 * -图片中心
	 */
	CENTRE,
	/**
	 * -取图片4个角
	 */
	TL, TR, BL, BR;
}
