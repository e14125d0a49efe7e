package cz.brivanex.sal

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.text.Normalizer

class SessionModel {
    var info by mutableStateOf<SessionInfo?>(null)
        private set

    val isSignedIn: Boolean get() = info?.authenticated == true
    val role: Role get() = Role.of(info?.role) ?: Role.viewer

    /** Konkrétní matice práv účtu. Chybějící pole se dopočítá z role. */
    val permissions: Permissions get() = info?.permissions ?: Permissions.preset(role)
    val hasTrainerRequest: Boolean get() = info?.trainerRequest == "pending"

    // Odvozená oprávnění se čtou z matice [permissions], ne z role.
    /** Plná správa haly. */
    val canManageHall get() = isSignedIn && permissions.hall == "all"
    /** Přidávání akcí do kalendáře – vázané na právo Hala. */
    val canAddHallEvents get() = isSignedIn && permissions.hall != "view"
    /** Zda vůbec vidí kalendář lekcí (sekce Lekce). */
    val seesLessons get() = !isSignedIn || permissions.lessons != "none"
    /** Editace kalendáře lekcí. */
    val canEditSchedule get() = isSignedIn && permissions.schedule == "edit"
    /** Editace aktualit. */
    val canEditNews get() = isSignedIn && permissions.news == "edit"
    /** Řízení uživatelů – vázané na právo Uživatelé. */
    val canManageUsers get() = isSignedIn && permissions.users == "manage"
    /** Přístup ke statistikám. */
    val canSeeStats get() = isSignedIn && permissions.stats == "view"

    val canAdminister get() = canManageHall || canEditSchedule || canManageUsers || canSeeStats

    val username get() = info?.username
    val displayName get() = info?.displayName ?: info?.username ?: ""
    /**
     * A blank or whitespace-only schedule name becomes null.
     */
    val scheduleName get() = info?.scheduleName?.trim()?.takeIf { it.isNotEmpty() }

    /** Načte stav relace; při chybě ponechá dosavadní údaje. */
    suspend fun refresh() {
        runCatching {
            val text = Api.raw("GET", "/api/auth/session")
            try {
                // A blank body is parsed as an empty object rather than rejected.
                Api.json.decodeFromString<SessionInfo>(text.ifBlank { "{}" })
            } catch (e: IllegalArgumentException) {
                throw ApiException("Server odpověděl nečekaně. Zkus aplikaci aktualizovat.")
            }
        }.onSuccess { info = it }
    }

    @Throws(ApiException::class)
    suspend fun signIn(username: String, password: String) {
        val text = Api.raw(
            "POST", "/api/auth/login",
            mapOf("password" to password, "username" to username),
        )
        // The decoded message is discarded; decoding only checks that the reply has the expected
        // shape.
        try {
            Api.json.decodeFromString<MessageResponse>(text.ifBlank { "{}" })
        } catch (e: IllegalArgumentException) {
            throw ApiException("Server odpověděl nečekaně. Zkus aplikaci aktualizovat.")
        }
        // The login reply carries no account data, so the session is fetched afterwards.
        refresh()
    }

    suspend fun signOut() {
        // Logout failures are swallowed so the local sign-out below always happens.
        runCatching {
            val text = Api.raw("POST", "/api/auth/logout", null)
            try {
                Api.json.decodeFromString<MessageResponse>(text.ifBlank { "{}" })
            } catch (e: IllegalArgumentException) {
                throw ApiException("Server odpověděl nečekaně. Zkus aplikaci aktualizovat.")
            }
        }
        Api.clearCookies()
        info = SessionInfo(authenticated = false)
    }

    /** Creates the account, which is active at once, and signs it in. */
    @Throws(ApiException::class)
    suspend fun register(
        username: String, password: String, email: String, firstName: String, lastName: String, wantsTrainer: Boolean,
    ) {
        Api.send<MessageResponse>(
            "POST", "/api/auth/register",
            mapOf(
                "email" to email.trim(), "firstName" to firstName.trim(), "lastName" to lastName.trim(),
                "password" to password, "username" to username.trim(), "wantsTrainer" to wantsTrainer,
            ),
        )
        refresh()
    }

    /** Local sign-out after the server deleted the account. */
    fun delete() {
        Api.clearCookies()
        info = SessionInfo(authenticated = false)
    }

    fun canEdit(booking: Booking): Boolean {
        if (!canAddHallEvents) return false
        if (canManageHall) return true
        // A booking with no creator is editable only with full hall rights.
        val creator = booking.createdBy ?: return false
        // Training bookings are never creator-editable; names match ignoring case and accents, so
        // "ŽÁK" equals "zak".
        return !booking.isTraining && creator.fold() == username?.fold()
    }

    /** Porovnávací tvar jména bez diakritiky a velkých písmen. */
    private fun String.fold(): String = Normalizer.normalize(this, Normalizer.Form.NFD)
        .replace("\\p{M}+".toRegex(), "").lowercase()
}
