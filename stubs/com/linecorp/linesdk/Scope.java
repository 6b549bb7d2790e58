// Stand-in for the LINE SDK's Scope (the sign-in service is not on this machine).
package com.linecorp.linesdk;

public enum Scope {
    PROFILE
}
