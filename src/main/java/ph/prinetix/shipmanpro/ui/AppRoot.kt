/*
 * Hosts the signed-in UI by creating a PrincipalViewModel from the container and passing it, with
 * the profile, to PrincipalApp.
 */
package ph.prinetix.shipmanpro.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import ph.prinetix.shipmanpro.Container
import ph.prinetix.shipmanpro.data.Profile

/** One [PrincipalViewModel] per signed-in subject. */
@Composable
fun AppRoot(container: Container, profile: Profile) {
    val factory = remember(container) {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return PrincipalViewModel(container) as T
            }
        }
    }
    // Keying by subjectId gives each signed-in subject its own ViewModel in the store, so a
    // different profile never reuses another subject's instance.
    val vm: PrincipalViewModel = viewModel(key = "principal-${profile.subjectId}", factory = factory)
    PrincipalApp(profile = profile, vm = vm)
}
