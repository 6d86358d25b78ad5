/*
 * Builds the OkHttp client that React Native networking uses, on top of its default builder. A
 * weak, synchronized map keyed by Call holds one NetworkEventMetadata per call. Both the DNS event
 * listener and the metadata interceptor fetch it with getOrPut, so they share one record, and
 * entries can be dropped once a Call is unreachable. Network interceptors run in the order added,
 * so the metadata interceptor wraps the slow-request one.
 */
package com.bridelin.app

import android.content.Context
import com.facebook.react.modules.network.OkHttpClientFactory
import com.facebook.react.modules.network.OkHttpClientProvider
import java.util.Collections
import java.util.WeakHashMap
import okhttp3.Call
import okhttp3.OkHttpClient

class OKHttpClientFactory(private val reactContext: Context) : OkHttpClientFactory {
    override fun createNewNetworkModuleClient(): OkHttpClient {
        // One timing record per call, so concurrent calls and calls on a pooled connection report their own DNS time
        val metaData = Collections.synchronizedMap(WeakHashMap<Call, NetworkEventMetadata>())
        return OkHttpClientProvider.createClientBuilder()
            .eventListenerFactory { call -> DnsTimingEventListener(metaData.getOrPut(call) { NetworkEventMetadata() }) }
            .addNetworkInterceptor { chain -> MetadataInterceptor(metaData.getOrPut(chain.call()) { NetworkEventMetadata() }).intercept(chain) }
            .addNetworkInterceptor(SlowNetworkInterceptor(reactContext))
            .build();
    }
}
