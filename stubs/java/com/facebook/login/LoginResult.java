// Stand-in for the Facebook SDK's LoginResult (Facebook Login is not served here): MBC only receives it.
package com.facebook.login;

public class LoginResult {
}
