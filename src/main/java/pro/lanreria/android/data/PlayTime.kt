/*
 * Plain data holder in which only time and episode can be reassigned.
 */
package pro.lanreria.android.data

data class PlayTime(
    val duration: Double, var time: Double, val season: Int, var episode: Int,val dubbed:Int)
