/*
 * Declares a mutable AppService property that implementations must supply.
 */
package com.symerix.version2.di

import com.symerix.version2.service.AppService

interface AppServiceRepository {
    var service: AppService
}
