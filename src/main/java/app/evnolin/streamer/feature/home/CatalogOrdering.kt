/*
 * Reconciles the admin catalog list with a user's saved order and hidden set.
 * resolveManagedCatalogs expands a stored order into the full visible-then-hidden list, and
 * computeOrderedCatalogIds shrinks a chosen visible order back to the shortest stored prefix. Both
 * rank catalogs through sortAdmin, so the two stay consistent.
 */
package app.evnolin.streamer.feature.home

import app.evnolin.streamer.core.network.MediaSettingsDto
import app.evnolin.streamer.core.network.TmdbCatalogListDto

object CatalogOrdering {
    fun resolveManagedCatalogs(
        adminCatalogs: List<TmdbCatalogListDto>,
        settings: MediaSettingsDto,
    ): List<ManagedCatalogItem> {
        val sortedCatalogs = sortAdmin(adminCatalogs)
        val hidden = settings.hiddenCatalogIds.toSet()
        val byId = sortedCatalogs.associateBy { it.id }
        // Saved ids with no matching admin catalog are dropped, and a repeated id keeps only its
        // first position.
        val orderedVisible =
            settings.orderedCatalogIds
                .mapNotNull { byId[it] }
                .filter { it.id !in hidden }
                .distinctBy { it.id }
        val consumed = orderedVisible.map { it.id }.toSet()
        // Visible catalogs missing from the saved order follow it in admin order, which is what
        // lets computeOrderedCatalogIds trim its tail.
        val unknown =
            sortedCatalogs.filter { it.id !in hidden && it.id !in consumed }
        return (orderedVisible + unknown).map { ManagedCatalogItem(it, true) } +
            sortedCatalogs
                .filter { it.id in hidden }
                .map { ManagedCatalogItem(it, false) }
    }

    fun computeOrderedCatalogIds(
        visibleIds: List<Int>,
        adminCatalogs: List<TmdbCatalogListDto>,
    ): List<Int> {
        if (visibleIds.isEmpty()) return emptyList()

        val indexById =
            sortAdmin(adminCatalogs)
                .withIndex()
                .associate { (i, c) -> c.id to i }

        // Drop the trailing run of ids that already follows the admin order.
        var size = visibleIds.size
        var nextIndex = Int.MAX_VALUE
        // Example with admin order A,B,C,D: visible [C,A,B,D] scans D,B,A at falling indices,
        // stops at C, and stores [C]. Resolving [C] rebuilds C,A,B,D.
        for (position in visibleIds.indices.reversed()) {
            // An id absent from the admin list ends the scan, so it stays stored.
            val catalogIndex = indexById[visibleIds[position]] ?: break
            if (catalogIndex >= nextIndex) break
            size = position
            nextIndex = catalogIndex
        }
        return visibleIds.subList(0, size)
    }

    fun sortAdmin(adminCatalogs: List<TmdbCatalogListDto>): List<TmdbCatalogListDto> =
        adminCatalogs.sortedWith(compareBy<TmdbCatalogListDto> { it.order }.thenBy { it.id })
}
