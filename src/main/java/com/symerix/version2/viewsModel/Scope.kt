/*
 * Gives implementers a main-dispatcher coroutine scope tied to a replaceable SupervisorJob; call
 * initScope before launching, and destroyScope cancels everything.
 */
package com.symerix.version2.viewsModel

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

interface Scope: CoroutineScope {
    var job: Job
    fun destroyScope() {
        job.cancel()
    }

    fun initScope() {
        job = SupervisorJob()
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    class Impl: Scope {
        override lateinit var job: Job
    }

}
