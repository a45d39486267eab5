package com.c.a.a;

import android.os.Bundle;

/**
 * Stand-in for the outside OAuth SDK's sign-in listener: cancelled, granted (token values),
 * dialog error, service error.
 */
public interface c {
	void a();

	void a(Bundle values);

	void a(e error);

	void a(f error);
}
