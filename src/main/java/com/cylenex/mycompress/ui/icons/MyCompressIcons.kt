/*
 * Builds each icon as an ImageVector with a 24 by 24 viewport drawn at 24 dp and filled solid
 * black. Every property is lazy, so a vector is built on first read and that same instance is
 * returned afterwards. Most icons pass a flat coordinate list through polygon into poly, while
 * History and Pause build their path directly.
 */
package com.cylenex.mycompress.ui.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/** Plain placeholder art: one solid shape per icon on a 24x24 grid, until the real vectors are drawn. */
object MyCompressIcons {
    /**
     * The name comes first, then a 24 dp width and height and a 24 by 24 viewport, so one path
     * unit equals one dp.
     */
    private fun icon(name: String, shape: PathBuilder.() -> Unit): ImageVector =
        ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f).path(fill = SolidColor(Color.Black), pathBuilder = shape).build()

    /**
     * Reads xy as x, y pairs. The first pair starts the subpath and each later pair adds a
     * straight edge. The count must be even and at least two, or indexing runs past the array.
     */
    private fun PathBuilder.poly(vararg xy: Float) {
        moveTo(xy[0], xy[1])
        for (i in 2 until xy.size step 2) lineTo(xy[i], xy[i + 1])
        // Closing draws the last edge back to the first point, so callers never repeat the
        // starting pair.
        close()
    }

    private fun polygon(name: String, vararg xy: Float) = icon(name) { poly(*xy) }

    val Home: ImageVector by lazy { polygon("Home", 12f, 3f, 22f, 12f, 19f, 12f, 19f, 21f, 5f, 21f, 5f, 12f, 2f, 12f) }
    val History: ImageVector by lazy {
        // Two relative arcs of radius 9 run from x 3 to x 21 and back again, and each spans a
        // diameter, so together they trace a full circle centred on (12, 12).
        icon("History") { moveTo(3f, 12f); arcToRelative(9f, 9f, 0f, true, true, 18f, 0f); arcToRelative(9f, 9f, 0f, true, true, -18f, 0f); close() }
    }
    val Settings: ImageVector by lazy { polygon("Settings", 9f, 2f, 15f, 2f, 22f, 9f, 22f, 15f, 15f, 22f, 9f, 22f, 2f, 15f, 2f, 9f) }
    val Folder: ImageVector by lazy { polygon("Folder", 2f, 5f, 10f, 5f, 12f, 7f, 22f, 7f, 22f, 20f, 2f, 20f) }
    val Photo: ImageVector by lazy { polygon("Photo", 2f, 20f, 9f, 9f, 13f, 15f, 16f, 11f, 22f, 20f) }
    val Video: ImageVector by lazy { polygon("Video", 2f, 6f, 16f, 6f, 16f, 10f, 22f, 6f, 22f, 18f, 16f, 14f, 16f, 18f, 2f, 18f) }
    val ArchiveFile: ImageVector by lazy { polygon("ArchiveFile", 3f, 4f, 21f, 4f, 21f, 8f, 20f, 8f, 20f, 20f, 4f, 20f, 4f, 8f, 3f, 8f) }
    val Share: ImageVector by lazy { polygon("Share", 2f, 21f, 23f, 12f, 2f, 3f, 2f, 10f, 17f, 12f, 2f, 14f) }
    val OpenFile: ImageVector by lazy { polygon("OpenFile", 5f, 2f, 14f, 2f, 20f, 8f, 20f, 22f, 5f, 22f) }
    val Trash: ImageVector by lazy { polygon("Trash", 5f, 4f, 19f, 4f, 19f, 7f, 18f, 7f, 17f, 21f, 7f, 21f, 6f, 7f, 5f, 7f) }
    val Play: ImageVector by lazy { polygon("Play", 8f, 5f, 19f, 12f, 8f, 19f) }
    /**
     * Two poly calls inside one path give two separate 4 by 14 bars in a single fill.
     */
    val Pause: ImageVector by lazy { icon("Pause") { poly(6f, 5f, 10f, 5f, 10f, 19f, 6f, 19f); poly(14f, 5f, 18f, 5f, 18f, 19f, 14f, 19f) } }
    val SpeedBolt: ImageVector by lazy { polygon("SpeedBolt", 13f, 2f, 4f, 14f, 11f, 14f, 10f, 22f, 20f, 9f, 13f, 9f) }
    val SystemUpdate: ImageVector by lazy { polygon("SystemUpdate", 10f, 3f, 14f, 3f, 14f, 12f, 18f, 12f, 12f, 20f, 6f, 12f, 10f, 12f) }
    val ChevronRight: ImageVector by lazy { polygon("ChevronRight", 9f, 6f, 10.5f, 4.5f, 18f, 12f, 10.5f, 19.5f, 9f, 18f, 15f, 12f) }
    val ArrowBack: ImageVector by lazy {
        polygon("ArrowBack", 20f, 11f, 7.8f, 11f, 13.4f, 5.4f, 12f, 4f, 4f, 12f, 12f, 20f, 13.4f, 18.6f, 7.8f, 13f, 20f, 13f)
    }
    val SqueezedFileLogo: ImageVector by lazy { polygon("SqueezedFileLogo", 5f, 2f, 15f, 2f, 19f, 6f, 16f, 12f, 19f, 18f, 19f, 22f, 5f, 22f, 8f, 12f) }
}
