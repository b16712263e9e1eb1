/* Stand-in for the Facebook SDK's HttpMethod (see Users for why Facebook is a stand-in). */
package com.facebook;

public enum HttpMethod {
    GET, POST
}
