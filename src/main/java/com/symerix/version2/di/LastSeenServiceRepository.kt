/*
 * Declares a mutable ProductService property for the last-seen repository.
 */
package com.symerix.version2.di

import com.symerix.version2.service.ProductService

interface LastSeenServiceRepository {
    var service: ProductService
}
