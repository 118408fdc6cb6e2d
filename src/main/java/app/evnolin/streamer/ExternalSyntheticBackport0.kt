/*
 * Declares an empty private class with no members or behavior.
 */
package app.evnolin.streamer

private class ExternalSyntheticBackport0
