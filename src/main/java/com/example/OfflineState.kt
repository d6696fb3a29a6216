/*
 * Offline catalog load progress; OfflineActivity starts at Loading.
 */
package com.example

internal enum class OfflineState {
    Loading,
    Ready,
    Unavailable,
}
