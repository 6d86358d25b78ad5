// Stand-in for Google's sign-in credential provider, a sign-in service that is not rebuilt: an
// androidx.credentials CredentialProvider that answers every request with a Google ID token
// credential for the account a run sets (its token an unsigned JWT naming that account and the
// time), or the user's cancellation when cancel is set. register() switches the framework's
// "credential" service off and lists the stand-in as a provider service in the package manager, as
// Play services' manifest does on a phone, so androidx.credentials reaches it.
package com.bridelin.stubs

import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.CancellationSignal
import android.util.Base64
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.GetCredentialUnknownException
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.concurrent.Executor
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager

class CredentialStandIn(private val context: Context) : CredentialProvider {
    companion object {
        @Volatile var account: String? = null
        @Volatile var cancel = false

        fun register(context: Context) {
            ShadowServiceManager.setServiceAvailability("credential", false)
            shadowOf(context.packageManager).addOrUpdateService(ServiceInfo().apply {
                packageName = context.packageName
                name = "$packageName.CredentialStandInService"
                metaData = Bundle().apply { putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", CredentialStandIn::class.java.name) }
            })
        }

        private fun part(json: JSONObject) =
            Base64.encodeToString(json.toString().toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }

    override fun isAvailableOnDevice() = true

    override fun onGetCredential(context: Context, request: GetCredentialRequest, cancellationSignal: CancellationSignal?,
                                 executor: Executor, callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>) {
        val email = account
        executor.execute {
            when {
                cancel -> callback.onError(GetCredentialCancellationException("the user cancelled the sign-in"))
                email == null -> callback.onError(GetCredentialUnknownException("no Google account on this device"))
                else -> {
                    val idToken = part(JSONObject().put("alg", "none").put("typ", "JWT")) + "." +
                        part(JSONObject().put("email", email).put("iat", System.currentTimeMillis() / 1000)) + "."
                    callback.onResult(GetCredentialResponse(GoogleIdTokenCredential.Builder().setId(email).setIdToken(idToken).build()))
                }
            }
        }
    }

    override fun onCreateCredential(context: Context, request: CreateCredentialRequest, cancellationSignal: CancellationSignal?,
                                    executor: Executor, callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>) =
        throw UnsupportedOperationException()

    override fun onClearCredential(request: ClearCredentialStateRequest, cancellationSignal: CancellationSignal?,
                                   executor: Executor, callback: CredentialManagerCallback<Void?, ClearCredentialException>) =
        throw UnsupportedOperationException()
}
