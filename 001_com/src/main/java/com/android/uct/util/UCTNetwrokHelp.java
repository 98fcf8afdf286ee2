/*
 * Holds the connectivity and Wi-Fi services plus the network preference captured at construction.
 * Private helpers test whether a host answers one ping and pick the first non-mobile network type
 * as the preferred one.
 */
package com.android.uct.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.io.IOException;

public class UCTNetwrokHelp {
  private Context context; // 上下文
  private ConnectivityManager connectMgr; // 连接管理
  private WifiManager wifiMgr; // WIFI管理
  private volatile int serverIp;
  private int old_NetworkPreference = -1;

  public UCTNetwrokHelp(Context context) {
    connectMgr = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    old_NetworkPreference = connectMgr.getNetworkPreference();
    this.context = context;
  }

  public void choinceNetwork(String ip) {
  }

  /**
   * ping一次指定地址，判断是否可达
   */
  private final boolean pingIpAddr(String ipAddress) {
    try {
      // Sends one ping packet with a -w deadline of 100; exit status 0 means a reply arrived, and
      // I/O failure or interruption counts as unreachable.
      Process process = Runtime.getRuntime().exec(
          "ping -c 1 -w 100 " + ipAddress);
      int status = process.waitFor();
      if (status == 0) {
        return true;
      } else {
        return false;
      }
    } catch (IOException e) {

    } catch (InterruptedException e) {

    }
    return false;
  }

  /**
   * 计算网络 优先权
   */
  private int countPreference() {
    int oldPreference = connectMgr.getNetworkPreference(); // 先记录原有优先级
    int retValue = oldPreference;
    // Keeps the current preference when the list is empty or every network is mobile; the types
    // MOBILE then WIFI yield WIFI.
    NetworkInfo[] ni = connectMgr.getAllNetworkInfo();
    for (NetworkInfo n : ni) { // 检查所有网络状况
      int type = n.getType();
      // 取第一个非移动数据网络
      if (type != ConnectivityManager.TYPE_MOBILE) {
        retValue = type;
        break;
      }
    }
    return retValue;
  }

  public void dispose() {

  }

}
