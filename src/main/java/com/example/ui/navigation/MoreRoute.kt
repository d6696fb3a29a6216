package com.example.ui.navigation

import kotlinx.serialization.Serializable

/** More destination. */
@Serializable
data object MoreRoute
