/*
 * Quality tiers with display labels; rank runs from 5 (UHD_4K) down to 1 (SD).
 */
package app.evnolin.streamer.core.ui

enum class QualityTier(val label: String, val rank: Int) {
    UHD_4K("4K", 5),
    QHD("QHD", 4),
    FHD("FHD", 3),
    HD("HD", 2),
    SD("SD", 1),
}
