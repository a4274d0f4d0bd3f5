package flowstep

/** A step of the session's MFA task. */
typealias SessionTaskFlowStep = com.dradalin.ui.sessiontask.mfa.FlowStep
