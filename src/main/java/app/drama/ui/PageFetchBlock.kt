package app.drama.ui

import androidx.compose.runtime.MutableIntState
import api.ServiceLocator

suspend fun pageFetchBlock(keyword: String, page: Int, pageOverride: Int?, counter: MutableIntState): Any? {
                        // pageOverride wins when non-null; otherwise the counter's current value
                        // is sent.
                        return ServiceLocator.instance.deviceService.search(keyword, page, 20, pageOverride ?: counter.intValue)
                    }
