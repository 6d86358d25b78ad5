@file:JvmName("ContactTransactionsKt")

package com.bridelin.app.contactSyncservice.contactStorage

/**
 * Log tag shared by the storage classes, including ExecutorServiceManager.
 */
const val TAG = "bridelinDB_TRANSACTION"
