/*
 * Holds two compile-time constants, a string and an int, nested under Utils.Device.
 */
package com.symerix.version2

class Utils {
    class Device
    {
        companion object
        {
            const val nso = "1.9.5"
            const val vso = 64
        }
    }
}
