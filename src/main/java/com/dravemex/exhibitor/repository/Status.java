/*
 * Lists three states an operation can be in: RUNNING, SUCCESS or FAILED.
 */
package com.dravemex.exhibitor.repository;

public enum Status {
    RUNNING,
    SUCCESS,
    FAILED
}
