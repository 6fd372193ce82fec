/*
 * Copies a SwitchCV into strings that are never null, with empty text for missing values and a
 * fixed width of 50.
 */
package com.symerix.version2.home.viewsModel

import com.symerix.version2.home.model.SwitchCV

class SwitchCVItemVM(switchCV: SwitchCV) {
    val action: String = switchCV.action ?: ""
    val text: String = switchCV.text ?: ""
    val subtext: String = switchCV.subtext ?: ""
    val icon: String = switchCV.icon ?: ""
    val width: Int = 50
}
