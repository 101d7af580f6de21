package app.dispatch

import coroutines.BaseDispatcher
import coroutines.DispatcherFeature

/**
 * Subclasses must supply getImmediate alongside BaseDispatcher and DispatcherFeature.
 */
abstract class HandlerDispatcher : BaseDispatcher(), DispatcherFeature {
    abstract fun getImmediate(): HandlerDispatcher
}
