/*
 * Lists the sign-in stages, from checking a session through to signed in.
 */
package app.evnolin.streamer.feature.auth

enum class AuthStep { CHECKING, UNAUTHENTICATED, PROFILE_PICKER, AUTHENTICATED }
