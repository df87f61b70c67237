package ph.prinetix.shipmanpro.ui

/** A principal tab: its label with a regular and a solid variant. */
internal data class PrincipalTab(
    val label: String,
    val regular: Int,
    val solid: Int,
)
