// Stand-in for the Facebook SDK's FacebookException (Facebook Login is not served here): MBC only receives it.
package com.facebook;

public class FacebookException extends RuntimeException {
}
