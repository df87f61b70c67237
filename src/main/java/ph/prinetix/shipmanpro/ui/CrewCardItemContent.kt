/*
 * Renders the action block of a crew card in a lazy list. A report button passes a title and the
 * crew's sea service report path to the caller's openReport callback. For pool crew only, it then
 * shows either a watched indicator or a button that asks the view model to add the crew to the
 * watch list, followed by any current message. Busy and message are read from State objects, so
 * the block recomposes when they change.
 */
package ph.prinetix.shipmanpro.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ph.prinetix.shipmanpro.R
import ph.prinetix.shipmanpro.data.PrincipalCrewCard

/**
 * Action block of a crew card: sea service report button, watch list status or
 * "add to watch" button for pool crew, and the latest message if any.
 */
@Composable
internal fun LazyItemScope.CrewCardItemContent(
    openReport: (String, String) -> Unit,
    card: PrincipalCrewCard,
    model: PrincipalViewModel,
    busy: State<Boolean>,
    message: State<String?>,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(
            8.dp
        )
    ) {
        // The title and path are built from card.fullName and card.crewId, and opening the report
        // is left to openReport; for example, crewId "C12" gives a path ending in
        // "/sea-service/C12".
        OutlinedButton(
            onClick = {
                openReport(
                    "Sea service - ${card.fullName}",
                    "/api/v1/principal/reports/sea-service/${card.crewId}"
                )
            },
            modifier = Modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.medium,
            content = { Text("Sea service report") }
        )
        // Crew outside the pool get no watch controls at all, only the report button and the
        // message.
        if (card.inPool) {
            if (card.watched) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(
                        8.dp
                    )
                ) {
                    Fa(
                        id = R.drawable.ic_fa_star_solid,
                        size = 16.dp,
                        tint = Status.soon
                    )
                    Text(
                        text = "On your watch list",
                        color = Status.soon,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            } else {
                // The button is disabled while busy is true, so a tap cannot call addToWatch again
                // during that time.
                OutlinedButton(
                    onClick = { model.addToWatch(card.crewId) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy.value,
                    shape = MaterialTheme.shapes.medium,
                    content = { Text("Add to watch list") }
                )
            }
        }
        // Nothing is drawn when the message is null, and any message uses the Status.valid colour
        // whatever it says.
        message.value?.let {
            Text(
                text = it,
                color = Status.valid,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
