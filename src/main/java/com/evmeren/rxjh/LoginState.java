package com.evmeren.rxjh;

/**
 * Login state that MsdkProxy keeps for the current session.
 */
public class LoginState {
}
