/*
 * Serializable request body with the current password, the new password and its confirmation.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class ChangePasswordRequestDto(
    val currentPassword: String,
    val newPassword: String,
    val passwordConfirmation: String,
)
