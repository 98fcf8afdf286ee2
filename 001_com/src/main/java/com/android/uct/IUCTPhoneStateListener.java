package com.android.uct;

/** Told of the call state of the phone; UctApi keeps the registrations. */
public interface IUCTPhoneStateListener {
}
