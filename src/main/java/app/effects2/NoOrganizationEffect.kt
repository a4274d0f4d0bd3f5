package app.effects2

import com.dradalin.api.Clerk
import kotlinx.coroutines.CoroutineScope

// Runs the callback when the user has neither an organization membership nor an organization.
fun NoOrganizationEffect(onMissing: () -> Unit): suspend CoroutineScope.() -> Unit = {
    if (Clerk.organizationMembership == null && Clerk.organization == null) onMissing()
}
