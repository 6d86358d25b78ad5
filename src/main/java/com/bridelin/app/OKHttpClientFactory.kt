package com.bridelin.app

import android.content.Context
import com.facebook.react.modules.network.OkHttpClientFactory
import com.facebook.react.modules.network.OkHttpClientProvider
import okhttp3.OkHttpClient

class OKHttpClientFactory(private val reactContext: Context) : OkHttpClientFactory {
    override fun createNewNetworkModuleClient(): OkHttpClient {
        val metaData = NetworkEventMetadata()
        return OkHttpClientProvider.createClientBuilder()
            .eventListenerFactory { call -> DnsTimingEventListener(metaData) }
            .addNetworkInterceptor(MetadataInterceptor(metaData))
            .addNetworkInterceptor(SlowNetworkInterceptor(reactContext))
            .build();
    }
}
