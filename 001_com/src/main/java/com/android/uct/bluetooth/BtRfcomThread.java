package com.android.uct.bluetooth;

/** The RFCOMM link to a Bluetooth PTT accessory; UCTClient only declares it. */
public class BtRfcomThread extends Thread {
}
