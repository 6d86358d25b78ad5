/*
 * A Promise whose resolve and every reject overload do nothing, so native code can call an API
 * that requires a Promise and ignore the outcome. SlowNetworkInterceptor passes one to
 * DdRum.addError.
 */
package com.bridelin.app

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap

class PromiseClone : Promise {
    /**
     * Results are dropped, so a caller learns nothing of success or failure through this object.
     */
    override fun resolve(value: Any?) {}
    override fun reject(code: String?) {}
    override fun reject(code: String?, message: String?) {}
    override fun reject(code: String?, throwable: Throwable?) {}
    override fun reject(code: String?, message: String?, throwable: Throwable?) {}
    override fun reject(throwable: Throwable?) {}
    override fun reject(code: String?, userInfo: WritableMap) {}
    override fun reject(code: String?, message: String?, userInfo: WritableMap) {}
    override fun reject(code: String?, throwable: Throwable?, userInfo: WritableMap?) {}
    override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) {}
    override fun reject(throwable: Throwable?, userInfo: WritableMap?) {}

}
