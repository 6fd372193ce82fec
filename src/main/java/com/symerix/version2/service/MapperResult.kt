/*
 * Concrete response model for address deletes whose constructor passes no result, so result starts
 * null.
 */
package com.symerix.version2.service

class MapperResult(): MapperResultAbs()
