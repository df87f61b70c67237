/*
 * Lists the sign-in modes on offer, and only Staff is listed.
 */
package ph.prinetix.shipmanpro.ui

val AppSignInModes = listOf(SignInMode.Staff)
