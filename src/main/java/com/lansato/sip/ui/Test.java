package com.lansato.sip.ui;

public class Test {

	private void attemptLogin() {
    }

}
