package com.lansato.sip.ui;

public class Test {

	/**
	 * Private with an empty body; it does nothing.
	 */
	private void attemptLogin() {
    }

}
