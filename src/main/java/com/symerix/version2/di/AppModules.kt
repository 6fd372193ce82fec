/*
 * Registers the app's Koin definitions, pairing each group of shared repositories with the view
 * models that use them. Repositories are singles cast to their interface types, and view models
 * are factories, so each injection builds a new view model. Factories pass their own parameters to
 * `get`, so a repository single is created with the parameters of the first request that resolves
 * it.
 */
package com.symerix.version2.di

import com.symerix.version2.account.index.viewModel.AccountVM
import com.symerix.version2.address.place.viewmodel.CustomPlaceVM
import com.symerix.version2.address.viewmodel.EditorAddressVM
import com.symerix.version2.cart.checkout.gifts.viewmodel.GiftVM
import com.symerix.version2.catalog.lastSeen.viewmodel.LastSeenVM
import com.symerix.version2.catalog.manufacturer.viewmodel.ManufacturerVM
import com.symerix.version2.catalog.menu.viewmodel.CatalogVM
import com.symerix.version2.library.place.Places
import com.symerix.version2.library.place.PlacesImpl
import com.symerix.version2.repository.AddressRepository
import com.symerix.version2.repository.AddressRepositoryInterface
import com.symerix.version2.repository.CatalogRepository
import com.symerix.version2.repository.CatalogRepositoryInterface
import com.symerix.version2.repository.CountryRepository
import com.symerix.version2.repository.CountryRepositoryInterface
import com.symerix.version2.repository.OrderRepository
import com.symerix.version2.repository.OrderRepositoryInterface
import com.symerix.version2.repository.UserRepository
import com.symerix.version2.repository.UserRepositoryInterface
import com.symerix.version2.sections.viewModel.SectionsVM
import org.koin.android.ext.koin.androidApplication
import org.koin.core.KoinContext
import org.koin.dsl.context.ModuleDefinition
import org.koin.dsl.module.module

// Factories resolve their dependencies with the parameters they were given (get { it }).
val appModule: KoinContext.() -> ModuleDefinition = module {

    // Takes the first injection parameter only when the single is first created; later requests
    // reuse that instance whatever they pass.
    single { SectionServiceRepositoryImpl(it.component1()) as SectionServiceRepository }
    // Each SectionsVM is new, but its repository is the shared single.
    factory { SectionsVM(get { it }) }

    single { AccountServiceRepositoryImpl(it.component1()) as AccountServiceRepository }
    single { AppServiceRepositoryImpl(it.component1()) as AppServiceRepository }
    // Koin picks each argument by the constructor's parameter type, so the order of the two gets
    // does not matter.
    factory { AccountVM(get { it }, get { it }) }

    single { LastSeenServiceRepositoryImpl(it.component1()) as LastSeenServiceRepository }
    factory { LastSeenVM(get { it }) }

    // These constructors take no arguments, so parameters forwarded by EditorAddressVM are ignored
    // here.
    single { AddressRepository() as AddressRepositoryInterface }
    single { CountryRepository() as CountryRepositoryInterface }
    single { UserRepository() as UserRepositoryInterface }
    factory { EditorAddressVM(get { it }, get { it }, get { it }) }

    // ManufacturerVM and CatalogVM share one instance, built from whichever of them resolves it
    // first.
    single { CatalogRepository(it.component1()) as CatalogRepositoryInterface }
    factory { ManufacturerVM(get { it }) }
    factory { CatalogVM(get { it }) }

    single { OrderRepository(it.component1()) as OrderRepositoryInterface }
    factory { GiftVM(get { it }) }

    // Built from a literal key and the Application context, so it needs no injection parameters.
    single { PlacesImpl("YOUR_GOOGLE_API_KEY", androidApplication()) as Places }
    factory { CustomPlaceVM(get { it }) }
}
