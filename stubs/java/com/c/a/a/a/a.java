package com.c.a.a.a;

import android.content.Intent;

/**
 * Stand-in for the outside OAuth SDK's single sign-on handler; the stand-in signs in without
 * another app, so no result comes back to it.
 */
public class a {
	public void a(int requestCode, int resultCode, Intent data) {
	}
}
