/*
 * Stand-in for Fast Android Networking's request priority (see AndroidNetworking): requests run
 * in the order they are made whatever their priority.
 */
package com.androidnetworking.common;

public enum Priority {
    /**
     * Only HIGH exists here, while the library also has LOW, MEDIUM and IMMEDIATE.
     */
    HIGH
}
