/*
 * Adds an X-DNS-Resolve-Time-Nanos header to each response, set from the call's shared timing
 * record once the request has returned.
 */
package com.bridelin.app

import okhttp3.Interceptor
import okhttp3.Response

class MetadataInterceptor(private val metadata: NetworkEventMetadata) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        return response.newBuilder().header("X-DNS-Resolve-Time-Nanos", metadata.dnsDuration.toString()).build()
    }
}
