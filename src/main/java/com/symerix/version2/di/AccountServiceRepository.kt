/*
 * Declares a mutable AccountService property that implementations must supply.
 */
package com.symerix.version2.di

import com.symerix.version2.service.AccountService

interface AccountServiceRepository {
    var service: AccountService
}
