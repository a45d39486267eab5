package com.bridetra.platform.result;

/**
 * Reply to the verify code request for the phone already bound.
 */
public class CheckPhoneCodeResult extends VerifyCodeResult {
}
