/*
 * Requests one page of 20 search results for the keyword from the device service. A non-null
 * pageOverride is sent in place of the counter's current value.
 */
package app.drama.ui

import androidx.compose.runtime.MutableIntState
import api.ApiEnvelope
import api.PagePayload
import api.ServiceLocator
import app.catalog.ProductWork

suspend fun pageFetchBlock(keyword: String, page: Int, pageOverride: Int?, counter: MutableIntState): ApiEnvelope<PagePayload<ProductWork>> {
                        return ServiceLocator.instance.deviceService.search(keyword, page, 20, pageOverride ?: counter.intValue)
                    }
