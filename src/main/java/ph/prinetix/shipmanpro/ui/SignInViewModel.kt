/*
 * Backs SignInScreen: one state snapshot edited through edit, and the calls its buttons make. Each
 * mode posts its own body from data/ under /api/v1/auth/; a TokenResponse is saved through the
 * ApiClient and its profile published with Container.signedIn. busy is set while a call runs and
 * an ApiException's message lands in error.
 */
package ph.prinetix.shipmanpro.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ph.prinetix.shipmanpro.Container
import ph.prinetix.shipmanpro.data.ApiException
import ph.prinetix.shipmanpro.data.CodeBody
import ph.prinetix.shipmanpro.data.InviteBody
import ph.prinetix.shipmanpro.data.SeafarerChangePasswordBody
import ph.prinetix.shipmanpro.data.SeafarerSignInBody
import ph.prinetix.shipmanpro.data.SignInBody
import ph.prinetix.shipmanpro.data.TokenResponse
import ph.prinetix.shipmanpro.data.VerifyBody

enum class SignInMode { Seafarer, Invite, Staff, Password }

enum class SignInStep { Details, Code, NewPassword }

data class SignInState(
    val mode: SignInMode = AppSignInModes.first(),
    val step: SignInStep = SignInStep.Details,
    val email: String = "",
    val code: String = "",
    val invite: String = "",
    val username: String = "",
    val password: String = "",
    val newPassword: String = "",
    val confirmPassword: String = "",
    val day: String = "",
    val month: String = "",
    val year: String = "",
    val consent: Boolean = false,
    val busy: Boolean = false,
    val info: String? = null,
    val error: String? = null,
) {
    /** The ISO birth date made from day, month and year, or null while they make no date. */
    val birthDate: String?
        get() = runCatching { LocalDate.of(year.toInt(), month.toInt(), day.toInt()).toString() }.getOrNull()
}

class SignInViewModel(private val container: Container) : ViewModel() {
    private val _state = MutableStateFlow(SignInState())
    val state: StateFlow<SignInState> get() = _state

    init {
        // The reason for a forced sign-out, such as a lockout, shows in the error row.
        viewModelScope.launch {
            container.signedOutReason.collect { r -> if (r != null) _state.update { it.copy(error = r) } }
        }
    }

    fun edit(change: (SignInState) -> SignInState) {
        _state.update { change(it).copy(error = null) }
    }

    /** Sends the emailed code for the seafarer sign-in, then asks for it. */
    fun requestCode() {
        val s = _state.value
        launchCall {
            container.api.postNoContent("/api/v1/auth/seafarer/code", CodeBody(s.email.trim()))
            _state.update { it.copy(step = SignInStep.Code, info = "We sent a code to ${s.email.trim()}.") }
        }
    }

    fun submit() {
        val s = _state.value
        val device = container.device()
        launchCall {
            val tokens: TokenResponse = when (s.mode) {
                SignInMode.Staff -> container.api.post("/api/v1/auth/staff/sign-in", SignInBody(s.username, s.password, device))
                SignInMode.Seafarer -> container.api.post(
                    "/api/v1/auth/seafarer/verify",
                    VerifyBody(s.email.trim(), s.code, s.birthDate ?: "", s.consent, CONSENT_VERSION, device),
                )
                SignInMode.Invite -> container.api.post(
                    "/api/v1/auth/invite",
                    InviteBody(s.invite.trim(), s.birthDate ?: "", s.consent, CONSENT_VERSION, device),
                )
                SignInMode.Password -> try {
                    container.api.post(
                        "/api/v1/auth/seafarer/sign-in",
                        SeafarerSignInBody(s.username, s.password, s.consent, CONSENT_VERSION, device),
                    )
                } catch (e: ApiException) {
                    // A temporary password must be replaced before the first sign-in.
                    if (e.code != "password_change_required") throw e
                    _state.update { it.copy(step = SignInStep.NewPassword, info = e.message) }
                    return@launchCall
                }
            }
            signedIn(tokens)
        }
    }

    /** Replaces the temporary password and signs in with the new one. */
    fun changeTemporaryPassword() {
        val s = _state.value
        launchCall {
            signedIn(
                container.api.post(
                    "/api/v1/auth/seafarer/change-password",
                    SeafarerChangePasswordBody(s.username, s.password, s.newPassword, s.consent, CONSENT_VERSION, container.device()),
                ),
            )
        }
    }

    /** Leaves the code or new-password step for the details again. */
    fun back() {
        _state.update { it.copy(step = SignInStep.Details, code = "", newPassword = "", confirmPassword = "", info = null, error = null) }
    }

    /** The rule the screen prints: at least 8 characters, a letter and a number, not the username. */
    fun newPasswordProblem(s: SignInState): String? {
        val p = s.newPassword
        return when {
            p.isEmpty() -> null
            p.length < 8 -> "Use at least 8 characters."
            p.none(Char::isLetter) || p.none(Char::isDigit) -> "Use at least one letter and one number."
            s.username.isNotBlank() && p.contains(s.username.trim(), ignoreCase = true) -> "Don't use your username in the password."
            else -> null
        }
    }

    private fun signedIn(tokens: TokenResponse) {
        _state.update { it.copy(password = "", newPassword = "", confirmPassword = "") }
        container.api.save(tokens)
        container.signedIn(tokens.profile)
    }

    /** Runs one call with busy set; its ApiException's message lands in error. */
    private fun launchCall(block: suspend () -> Unit) {
        if (_state.value.busy) return
        _state.update { it.copy(busy = true, error = null) }
        viewModelScope.launch {
            try {
                block()
            } catch (e: ApiException) {
                _state.update { it.copy(error = e.message) }
            } finally {
                _state.update { it.copy(busy = false) }
            }
        }
    }

    private companion object {
        const val CONSENT_VERSION = "1"
    }
}

class SignInVmFactory(private val container: Container) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return SignInViewModel(container) as T
    }
}
