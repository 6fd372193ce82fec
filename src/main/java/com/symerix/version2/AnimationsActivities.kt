/*
 * Enumerates two animation choices: FADE and NONE.
 */
package com.symerix.version2

enum class AnimationsActivities {
    FADE, NONE
}
