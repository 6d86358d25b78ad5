/*
 * Declares a single key, ACCESS_TOKEN, with no other members.
 */
package com.bridelin.app.services

enum class SharedPreferenceKeys {
    ACCESS_TOKEN
}
