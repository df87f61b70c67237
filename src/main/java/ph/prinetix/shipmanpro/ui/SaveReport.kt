/*
 * Saves the report bytes to one fixed path, so each save overwrites the previous report.
 */
package ph.prinetix.shipmanpro.ui

import java.io.File

/**
 * Writes the report PDF to `reports/report.pdf` beside the payslip
 * directory and returns the written file.
 */
internal fun saveReport(model: PrincipalViewModel, bytes: ByteArray): File {
    // Creates the reports directory if it is missing.
    val dir = File(model.container.payslipDir.parentFile, "reports").apply { mkdirs() }
    return File(dir, "report.pdf").apply { writeBytes(bytes) }
}
