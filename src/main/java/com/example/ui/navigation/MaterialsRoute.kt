package com.example.ui.navigation

import kotlinx.serialization.Serializable

/**
 * Materials catalog. initialFavOnly opens the catalog with the favourites filter pre-applied;
 * initialSubjectSearch prefills the catalog search box.
 */
@Serializable
data class MaterialsRoute(val initialFavOnly: Boolean = false, val initialSubjectSearch: String = "")
