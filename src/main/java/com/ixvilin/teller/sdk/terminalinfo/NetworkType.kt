/*
 * The network connection kinds a terminal can report, from none to Wi-Fi.
 */
package com.ixvilin.teller.sdk.terminalinfo

import androidx.annotation.Keep

@Keep
enum class NetworkType {
    None,
    Cellular2G,
    Cellular3G,
    Cellular4G,
    Cellular5G,
    Ethernet,
    Wifi
}
