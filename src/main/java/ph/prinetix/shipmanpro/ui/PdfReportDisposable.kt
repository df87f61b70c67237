/*
 * Wraps the view model so Compose's disposal callback closes its report, with no other cleanup.
 */
package ph.prinetix.shipmanpro.ui

import androidx.compose.runtime.DisposableEffectResult

/**
 * Closes the open report when the PDF report screen leaves composition.
 */
class PdfReportDisposable(
    private val vm: PrincipalViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        vm.closeReport()
    }
}
