/*
 * Base for response models that carry an optional Result error block, null by default.
 */
package com.symerix.version2.service

abstract class MapperResultAbs(val result: Result? = null)
