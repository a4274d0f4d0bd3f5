/*
 * Holds the email link screen's authentication state and sends the verification link. State starts
 * Idle and moves to Success when the current sign-up qualifies, both on creation and on host
 * resume. Sending sets Loading, then Error or whatever the prepare call writes into mutableState.
 */
package com.dradalin.ui.signup.emaillink

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dradalin.api.Clerk
import com.dradalin.api.signup.SignUp
import com.dradalin.ui.auth.AuthenticationViewState

import app.signup.prepareEmailLinkVerification

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SignUpEmailLinkViewModel(private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO) : ViewModel() {

    /** The screen's state, written here and by the app.signup fragments. */
    val mutableState = MutableStateFlow<AuthenticationViewState>(AuthenticationViewState.Idle)

    /**
     * Read-only view of mutableState for the UI to collect.
     */
    val state: StateFlow<AuthenticationViewState> = mutableState.asStateFlow()

    init {
        syncSignUpState()
    }

    fun sendLink() {
        mutableState.value = AuthenticationViewState.Loading
        val signUp = Clerk.client.signUp
        val email = signUp?.emailAddress
        // Both a sign-up and a non-blank email are required, so an email of "" ends in
        // Error(null).
        if (signUp != null && !email.isNullOrBlank()) {
            // Passing this ViewModel lets the prepare call update mutableState from ioDispatcher.
            viewModelScope.launch(ioDispatcher) { signUp.prepareEmailLinkVerification(this@SignUpEmailLinkViewModel) }
        } else {
            mutableState.value = AuthenticationViewState.Error(null)
        }
    }

    fun resetState() {
        // Success states stick, so resetting after a finished sign-up or sign-in keeps them.
        if (
            mutableState.value is AuthenticationViewState.Success.SignUp ||
                mutableState.value is AuthenticationViewState.Success.SignIn
        ) {
            return
        }
        mutableState.value = AuthenticationViewState.Idle
    }

    // Marks the flow as successful once the current sign-up is complete or only missing requirements.
    fun syncSignUpState() {
        // Other statuses, or no current sign-up, leave the state unchanged.
        Clerk.auth.currentSignUp?.let { signUp ->
            if (signUp.status == SignUp.Status.MISSING_REQUIREMENTS || signUp.status == SignUp.Status.COMPLETE) {
                mutableState.value = AuthenticationViewState.Success.SignUp(signUp)
            }
        }
    }

    internal fun onHostResumed() {
        syncSignUpState()
    }
}
