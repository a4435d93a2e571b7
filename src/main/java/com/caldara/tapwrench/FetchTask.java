package com.caldara.tapwrench;

/**
 * The fetch states. Each name's toString() is the action of the broadcast that FetchDataTask and
 * FetchImageTask send, and that the fetching screens listen for.
 */
public class FetchTask {

	public enum STATE {
		WORKING,
		COMPLETE,
	}

}
