// Stand-in for Fast Android Networking's request priority (the library is not served); only the
// value RequestModule uses.
package com.androidnetworking.common;

public enum Priority {
    MEDIUM
}
