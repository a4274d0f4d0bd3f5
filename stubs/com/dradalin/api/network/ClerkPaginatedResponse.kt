// Stand-in for the client library's paged response.
package com.dradalin.api.network

/** One page of [data] out of [totalCount] items. */
data class ClerkPaginatedResponse<T>(val data: List<T>, val totalCount: Int)
