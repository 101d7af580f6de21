/*
 * Fetches ranking data from the device service with arguments 10 and 7.
 */
package app.drama.ui

import api.ServiceLocator

suspend fun prefetchLoader() = ServiceLocator.instance.deviceService.fetchRanking(10, 7)
