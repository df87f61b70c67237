/*
 * Where the session's tokens and the cached profile live between launches.
 */
package ph.prinetix.shipmanpro.data

interface TokenStore {
    var accessToken: String?
    var refreshToken: String?
    var profileJson: String?
    fun clear()
}
