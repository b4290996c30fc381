package com.lansato.sip;

public class MyApplication extends android.app.Application { public static final String DEV = "android"; }
