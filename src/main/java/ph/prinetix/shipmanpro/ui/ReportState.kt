package ph.prinetix.shipmanpro.ui

import java.io.File

/** Report viewer state: the report title and the loading state of its file. */
data class ReportState(
    val title: String,
    val file: Load<File>,
)
