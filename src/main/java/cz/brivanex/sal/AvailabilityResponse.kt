/*
 * Serializable reply carrying bookings, optional hall settings and optional recurring
 * cancellations.
 */
package cz.brivanex.sal

import kotlinx.serialization.Serializable

/**
 * Each property has a default, so decoding succeeds when that field is absent from the input.
 */
@Serializable
data class AvailabilityResponse(
    val bookings: List<Booking> = emptyList(),
    val hall: HallSettings? = null,
    val recurringCancellations: List<CancellationNotice>? = null,
)
