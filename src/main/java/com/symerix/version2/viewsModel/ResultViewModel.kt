/*
 * Holds one state of an operation, tagged with its Process: loading, loaded data or a failure. The
 * factory methods default the Process to GET.
 */
package com.symerix.version2.viewsModel

class ResultViewModel<out T>(val data: T?, val failure: Exception?, val loading: Boolean, val process: Process) {
    companion object {
        fun loading(process: Process = Process.GET) = ResultViewModel<Nothing>(null, null, true, process)
        fun <T : Any> loaded(data: T, process: Process = Process.GET) = ResultViewModel(data, null, false, process)
        fun error(exception: Exception = Exception(), process: Process = Process.GET) = ResultViewModel<Nothing>(null, exception, false, process)
    }
}
