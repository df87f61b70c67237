/*
 * Wraps a vessel row and its open callback as a no-argument function object.
 */
package ph.prinetix.shipmanpro.ui

import ph.prinetix.shipmanpro.data.PrincipalVesselRow

internal class OpenVesselClick(
    private val openVessel: (PrincipalVesselRow) -> Unit,
    private val row: PrincipalVesselRow,
) : () -> Unit {
    override fun invoke() = openVessel(row)
}
