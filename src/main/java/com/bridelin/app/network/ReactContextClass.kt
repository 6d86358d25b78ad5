/*
 * Holds one React context for the whole process; it stays null until something sets it.
 */
package com.bridelin.app.network

import com.facebook.react.bridge.ReactApplicationContext

object ReactContextClass {
    var _context: ReactApplicationContext? = null
}
