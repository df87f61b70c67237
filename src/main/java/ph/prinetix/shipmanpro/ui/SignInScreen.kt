/*
 * Draws the sign-in screen from the view model's state flow and sends every edit and button press
 * back to it. Each recomposition reads the state `s`, uses `s.mode` and `s.step` to pick which
 * fields to show, and routes each keystroke through `vm.edit` with a copy of the state that has
 * one field changed. A small set of private helpers keeps every mode looking the same: `Field` for
 * text inputs, `Action` for the main button, and `Birth`/`Consent` for the extra checks. Each
 * button's enabled rule is worked out locally from the state, so the view model is only called
 * once the inputs look complete.
 */
package ph.prinetix.shipmanpro.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import ph.prinetix.shipmanpro.BuildConfig
import ph.prinetix.shipmanpro.R

@Composable
fun SignInScreen(vm: SignInViewModel) {
    // Collecting the flow as state means any change the view model emits recomposes the whole
    // screen, so every branch below always reflects the latest mode, step, busy flag and error.
    val s by vm.state.collectAsState()
    StatusBarIcons(true)
    // The build's app kind picks the tagline in the `when` below. This build's kind is "principal",
    // so the fleet-and-crew line is the one shown.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color(0xFF050B17)),
        contentAlignment = Alignment.TopStart,
    ) {
        // Full-bleed login hero image.
        Image(
            painterResource(R.drawable.hero_login),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize(),
        )
        // Darkening gradient over the hero image.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color(0x99050B17),
                            Color(0x33050B17),
                            Color(0xCC050B17),
                        )
                    )
                )
        )
        // The system-bar and IME paddings come before `verticalScroll`, so the scrolling area
        // itself shrinks when the keyboard opens. The focused field can then be scrolled into view
        // instead of sitting behind the keyboard.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            Spacer(Modifier.height(28.dp))
            VintexSeal(96.dp, 4.dp)
            Spacer(Modifier.height(18.dp))
            LogoLockup(markSize = 56.dp, onDark = true)
            Text(
                when (BuildConfig.APP_KIND) {
                    "office" -> "The crewing office, in your pocket."
                    "principal" -> "Your fleet and crew, in your pocket."
                    else -> "Your service at sea, in your pocket."
                },
                color = Color(0xCCFFFFFF),
                style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.padding(top = 14.dp),
            )

            Spacer(Modifier.height(36.dp))

            Surface(
                Modifier.fillMaxWidth(),
                shape = MaterialTheme.shapes.large,
                color = MaterialTheme.colorScheme.surface.copy(alpha = 0.95f),
                shadowElevation = 12.dp,
            ) {
                Column(
                    Modifier.padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Text("Sign in", style = MaterialTheme.typography.titleLarge)

                    // Chips appear only when more than one sign-in mode is configured. They are
                    // hidden during the new-password step, so the user can't switch modes halfway
                    // through a temporary-password change. Tapping a chip only changes `mode`;
                    // every other field keeps what was typed.
                    if (AppSignInModes.size > 1 && s.step != SignInStep.NewPassword) {
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            AppSignInModes.forEach { mode ->
                                ModeChip(mode.name, s.mode == mode) { vm.edit { x -> x.copy(mode = mode) } }
                            }
                        }
                    }

                    // Each mode has its own fields and its own enabled rule for the button. All of
                    // them except the new-password step end in `vm.submit()`, so the view model
                    // must tell modes apart by reading `s.mode`.
                    when (s.mode) {
                        SignInMode.Seafarer -> {
                            // The seafarer flow has two steps: ask for an email, then enter the
                            // emailed code. `s.step` decides which half is drawn.
                            if (s.step == SignInStep.Details) {
                                Text(
                                    "Use the email address your crewing office has for you. We send you a code.",
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                                Field("Email", s.email, R.drawable.ic_fa_envelope_regular, KeyboardType.Email) {
                                    vm.edit { x -> x.copy(email = it) }
                                }
                                // The only check on the email is that it contains "@", so "a@b"
                                // enables the button. Any stricter check is left to `requestCode`.
                                Action("Send me a code", s.busy, s.email.contains("@")) { vm.requestCode() }
                            } else {
                                // Any `info` message from the view model, such as where the code
                                // was sent, appears above the code field.
                                s.info?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
                                Field("Code from the email", s.code, R.drawable.ic_fa_lock_regular, KeyboardType.Number) {
                                    // Non-digits are dropped and the value is cut to six
                                    // characters. For example, pasting "12 34-5678" stores
                                    // "123456", which is exactly the length the button below
                                    // requires.
                                    vm.edit { x -> x.copy(code = it.filter(Char::isDigit).take(6)) }
                                }
                                BirthAndConsent(s, vm)
                                // The button needs a full six-digit code, a non-null `birthDate`
                                // and a ticked consent box. The gate reads `s.birthDate`, not the
                                // raw day/month/year text.
                                Action("Sign in", s.busy, s.code.length == 6 && s.birthDate != null && s.consent) { vm.submit() }
                                // `back()` is what leaves the code step; this screen never sets
                                // the step directly.
                                TextButton(onClick = { vm.back() }) { Text("Use a different email") }
                            }
                        }

                        SignInMode.Invite -> {
                            Text(
                                "Crewing gave you an invite code (it looks like 4871-K7QM2XPD).",
                                style = MaterialTheme.typography.bodyMedium,
                            )
                            Field("Invite code", s.invite, R.drawable.ic_fa_id_card_regular) {
                                // The invite code is upper-cased as it is typed, so "k7qm" is
                                // stored as "K7QM". The enabled rule only checks that it is not
                                // blank.
                                vm.edit { x -> x.copy(invite = it.uppercase()) }
                            }
                            BirthAndConsent(s, vm)
                            Action("Continue", s.busy, s.invite.isNotBlank() && s.birthDate != null && s.consent) { vm.submit() }
                        }

                        // Staff sign-in takes only a username and password. There is no consent or
                        // birth-date gate, and the username is not trimmed here, unlike in the
                        // Password mode below.
                        SignInMode.Staff -> {
                            Field("Username", s.username, R.drawable.ic_fa_user_regular) {
                                vm.edit { x -> x.copy(username = it) }
                            }
                            Field("Password", s.password, R.drawable.ic_fa_lock_regular, password = true) {
                                vm.edit { x -> x.copy(password = it) }
                            }
                            Action(
                                "Sign in",
                                s.busy,
                                s.username.isNotBlank() && s.password.isNotEmpty(),
                            ) { vm.submit() }
                        }

                        SignInMode.Password -> {
                            if (s.step == SignInStep.NewPassword) {
                                Text(
                                    "Choose your own password",
                                    style = MaterialTheme.typography.titleMedium,
                                )
                                // A non-null `info` is placed in front of the fixed explanation,
                                // followed by a space. When `info` is null, only the fixed
                                // sentence shows.
                                Text(
                                    "${s.info?.let { "$it " } ?: ""}Your crewing office gave you a temporary password. Your new one needs at least 8 characters with a letter and a number, and must not contain your username.",
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                                Field("New password", s.newPassword, R.drawable.ic_fa_lock_regular, password = true) {
                                    vm.edit { x -> x.copy(newPassword = it) }
                                }
                                Field("New password again", s.confirmPassword, R.drawable.ic_fa_lock_regular, password = true) {
                                    vm.edit { x -> x.copy(confirmPassword = it) }
                                }
                                // `newPasswordProblem` is asked again on every recomposition, so
                                // the hint updates as each character is typed in either field.
                                val problem = vm.newPasswordProblem(s)
                                // The local hint is hidden while a view-model error is showing, so
                                // only one red message appears at a time.
                                if (problem != null && s.error == null) {
                                    Text(
                                        problem,
                                        color = MaterialTheme.colorScheme.error,
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                }
                                // Saving needs a non-empty new password, an exact match in the
                                // confirm field and no local problem. A mismatch alone disables
                                // the button even if `newPasswordProblem` returns null.
                                Action(
                                    "Save and sign in",
                                    s.busy,
                                    s.newPassword.isNotEmpty() && s.confirmPassword == s.newPassword && problem == null,
                                ) { vm.changeTemporaryPassword() }
                                TextButton(onClick = { vm.back() }) { Text("Back") }
                            } else {
                                Text(
                                    "Use the username and password your crewing office gave you.",
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                                Field("Username", s.username, R.drawable.ic_fa_user_regular, KeyboardType.Ascii) {
                                    // Spaces are trimmed from the username on every keystroke, so
                                    // spaces typed at either end never reach the state. The
                                    // password is stored exactly as typed.
                                    vm.edit { x -> x.copy(username = it.trim()) }
                                }
                                Field("Password", s.password, R.drawable.ic_fa_lock_regular, password = true) {
                                    vm.edit { x -> x.copy(password = it) }
                                }
                                // Password sign-in asks for consent but not the birth date.
                                Consent(s, vm)
                                // Consent is required here as well. Because there is no birth-date
                                // check in this mode, the button depends only on the username,
                                // password and checkbox.
                                Action("Sign in", s.busy, s.username.isNotBlank() && s.password.isNotEmpty() && s.consent) { vm.submit() }
                            }
                        }
                    }

                    // A single error row sits under whichever mode is shown, so any failure
                    // reported by the view model appears in the same place.
                    s.error?.let {
                        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            Fa(R.drawable.ic_fa_circle_exclamation_solid, Modifier.padding(top = 2.dp), 16.dp, MaterialTheme.colorScheme.error)
                            Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
                        }
                    }
                }
            }

            // This spacer leaves room at the end of the scroll so the card can scroll clear of the
            // privacy footer drawn over the bottom of the Box.
            Spacer(Modifier.height(96.dp))
        }
        // The footer is a sibling of the scrolling Column inside the Box, so it stays fixed at the
        // bottom while the form scrolls under it.
        Row(
            Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(bottom = 18.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Fa(R.drawable.ic_fa_shield_check_solid, Modifier, 14.dp, Color(0xCCFFFFFF))
            Text("Your records stay private to you.", color = Color(0xCCFFFFFF), style = MaterialTheme.typography.bodySmall)
        }
    }
}

@Composable
fun ModeChip(text: String, selected: Boolean, onClick: () -> Unit) {
    // When selected, the chip uses the primary container with a white label. `maxLines = 1` keeps
    // each mode name on one line so the FlowRow wraps whole chips instead of splitting labels.
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(text, maxLines = 1) },
        colors = FilterChipDefaults.filterChipColors(
            selectedContainerColor = MaterialTheme.colorScheme.primary,
            selectedLabelColor = Color.White,
        ),
    )
}

@Composable
private fun BirthAndConsent(s: SignInState, vm: SignInViewModel) {
    Birth(s, vm)
    Consent(s, vm)
}

@Composable
private fun Birth(s: SignInState, vm: SignInViewModel) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Fa(R.drawable.ic_fa_calendar_days_regular, Modifier, 16.dp, MaterialTheme.colorScheme.primary)
        Text("Your birth date (we check it with the code)", style = MaterialTheme.typography.labelLarge)
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // Day and month keep only digits and at most two characters, and the year keeps four. For
        // example, typing "1985x7" into the year field stores "1985". The 1.4 weight gives the
        // year field more width than the other two.
        OutlinedTextField(s.day, { v -> vm.edit { it.copy(day = v.filter(Char::isDigit).take(2)) } }, Modifier.weight(1f), label = { Text("Day") }, singleLine = true, shape = MaterialTheme.shapes.small, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
        OutlinedTextField(s.month, { v -> vm.edit { it.copy(month = v.filter(Char::isDigit).take(2)) } }, Modifier.weight(1f), label = { Text("Month") }, singleLine = true, shape = MaterialTheme.shapes.small, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
        OutlinedTextField(s.year, { v -> vm.edit { it.copy(year = v.filter(Char::isDigit).take(4)) } }, Modifier.weight(1.4f), label = { Text("Year") }, singleLine = true, shape = MaterialTheme.shapes.small, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
    }
}

@Composable
private fun Consent(s: SignInState, vm: SignInViewModel) {
    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
        // The checkbox only writes `consent` into the state. Every sign-in button that needs
        // consent reads that flag back from the state.
        Checkbox(checked = s.consent, onCheckedChange = { v -> vm.edit { x -> x.copy(consent = v) } })
        // The 12 dp top padding lines the first line of text up with the checkbox, since the Row
        // aligns both to the top.
        Text(
            "I agree that ShipMan Pro shows me my own assignment, document, pay and notice records on this phone, and that it keeps my sign-in and device details. Only I can see them in the app. I can delete my app account at any time (my crew record with the company stays).",
            Modifier.padding(top = 12.dp),
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

@Composable
private fun Field(label: String, value: String, icon: Int, type: KeyboardType = KeyboardType.Text, password: Boolean = false, onChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(label) },
        leadingIcon = { Fa(icon, Modifier, 18.dp, MaterialTheme.colorScheme.onSurfaceVariant) },
        singleLine = true,
        shape = MaterialTheme.shapes.medium,
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = if (password) KeyboardType.Password else type),
        modifier = Modifier.fillMaxWidth(),
    )
}

@Composable
private fun Action(text: String, busy: Boolean, enabled: Boolean, onClick: () -> Unit) {
    // The button is disabled whenever `busy` is set, whatever `enabled` says, so a request can't
    // be sent again while one is in progress.
    Button(
        onClick = onClick,
        enabled = enabled && !busy,
        modifier = Modifier.fillMaxWidth().height(52.dp),
        shape = MaterialTheme.shapes.medium,
        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary),
    ) {
        // While busy, a spinner takes the place of the label inside the same fixed-height button,
        // so the layout doesn't jump.
        if (busy) CircularProgressIndicator(Modifier.height(20.dp), strokeWidth = 2.dp, color = MaterialTheme.colorScheme.onPrimary)
        else Text(text, style = MaterialTheme.typography.titleMedium)
    }
}
