/*
 * Exposes to React Native, under the name GSign, a signIn method that asks the Android Credential
 * Manager for a Google ID token credential and settles a JavaScript promise with the result.
 * getCredential is a suspending call that shows a sheet over the current activity, so the work
 * runs in a coroutine on the module's Default-dispatcher scope. handleSignIn then switches to the
 * main thread. It resolves with idToken and email when the credential parses as a Google ID token
 * and rejects for any other credential type. Failures of the request itself are rejected in
 * signIn, and user cancellation gets its own code.
 */
package com.bridelin.app.googleSignIn

import android.util.Log
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialException
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GoogleSignInModule(val context: ReactApplicationContext) :
  ReactContextBaseJavaModule() {
  override fun getName() = "GSign"
    /**
     * Each signIn call launches its own coroutine in this scope, so overlapping calls run
     * independently and each settles its own promise.
     */
    val coroutineScope = CoroutineScope(Dispatchers.Default)
    val TAG = "GoogleSignIn"
  @ReactMethod
  fun signIn(promise: Promise) {

      this.coroutineScope.launch {

            try {
                // With filtering by authorized accounts turned off, the sheet lists every Google
                // account on the device, not only accounts that have signed in to the app before.
                val signInWithGoogleOption : GetGoogleIdOption = GetGoogleIdOption.Builder()
                    .setFilterByAuthorizedAccounts(false)
                    .setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                    .build();

                val request: GetCredentialRequest = GetCredentialRequest.Builder()
                    .addCredentialOption(signInWithGoogleOption)
                    .build()

                // The current activity both creates the manager and hosts the account sheet, so
                // signIn needs one on screen.
                val result : GetCredentialResponse = CredentialManager.create(context.currentActivity!!).getCredential(
                    context.currentActivity!!,
                    request
                )
                handleSignIn(result, promise)
            } catch (e: GetCredentialException) {
                // Cancellation is told apart by its type string, so JavaScript can treat a closed
                // sheet differently from a failure.
                if(e.type == "android.credentials.GetCredentialException.TYPE_USER_CANCELED") {
                  // 12501
                  promise.reject("12501", "error", e)
                } else {
                  promise.reject("error", e);
                }
            } catch (e: Exception) {
                // Such as no current activity to show the sheet in
                promise.reject("error", e)
            }
      }

  }

    private suspend fun handleSignIn(result: GetCredentialResponse, promise: Promise) {
        // Handle the successfully returned credential.
        withContext(Dispatchers.Main) {
            when (val credential = result.credential) {
                is CustomCredential -> {
                if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                    try {
                        // createFrom reads the token and account fields from the credential's data
                        // bundle and throws GoogleIdTokenParsingException when they do not form a
                        // Google ID token.
                        val googleIdTokenCredential = GoogleIdTokenCredential
                        .createFrom(credential.data)
                        val idToken = googleIdTokenCredential.idToken;
                        val data = Arguments.createMap()
                        data.putString("idToken", idToken)
                        // The credential id is the account's email address, returned to JavaScript
                        // under the email key.
                        data.putString("email", googleIdTokenCredential.id)
                        promise.resolve(data)
                    } catch (e: GoogleIdTokenParsingException) {
                        Log.e(TAG, "Received an invalid google id token response", e)
                        promise.reject("Error", e)
                    }
                } else {
                    // Catch any unrecognized credential type here.
                    Log.e(TAG, "Unexpected type of credential")
                    promise.reject("Error");
                }
                }
                else -> {

                // Catch any unrecognized credential type here.
                Log.e(TAG, "Unexpected type of credential")
                promise.reject("Error");
                }
             }
        }
    }
}
