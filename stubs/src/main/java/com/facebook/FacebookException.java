/* Stand-in for the Facebook SDK's FacebookException (see Users for why Facebook is a stand-in). */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
