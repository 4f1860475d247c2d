/*
 * Holds one entry made of two flags, a channel, an hour and minute, an action code and an optional
 * time string. Entries can be copied field by field, sorted by time of day, and count as equal
 * when their channels match.
 */
package com.belsato.own.md.mate

import java.util.Comparator

class Light {

    var use = false

    var mode = false

    var channel = 0

    var hour: Int = 0

    var minute: Int = 0

    var action: Int = 0

    var time: String? = null

    /**
     * Builds a new instance and copies every field. The only reference field is an immutable
     * String, so the copy shares no mutable state with this one.
     */
    fun onCopy(): Light {
        val light = Light()
        light.use = use
        light.mode = mode
        light.channel = channel
        light.hour = hour
        light.minute = minute
        light.action = action
        light.time = time
        return light
    }

    /**
     * Equality looks only at channel, so two entries with different times on the same channel are
     * equal, and a HashSet keeps just one of them. hashCode returns channel so that it agrees with
     * this.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as Light
        if (channel != other.channel) return false
        return true
    }

    override fun hashCode(): Int {
        return channel
    }

    /**
     * Sorts by hour and then by minute, so 7:05 comes before 7:30, which comes before 8:00.
     * Channel and the other fields do not affect the order.
     */
    class LightComparator : Comparator<Light> {
        override fun compare(before: Light, after: Light): Int {
            var c: Int = before.hour.compareTo(after.hour)
            if (c == 0) {
                c = before.minute.compareTo(after.minute)
            }
            return c
        }
    }
}
