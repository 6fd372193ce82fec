/*
 * Declares a mutable SectionService property that implementations must supply.
 */
package com.symerix.version2.di

import com.symerix.version2.service.SectionService

interface SectionServiceRepository {
    var service: SectionService
}
