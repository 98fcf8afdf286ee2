package com.android.uct.bluetooth;

/** The RFCOMM link to another kind of Bluetooth accessory; UCTClient only declares it. */
public class BtRfcomoTherThread extends Thread {
}
