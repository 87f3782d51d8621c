/*
 * Fixed set of five action constants, with no fields or behaviour.
 */
package com.lordalio.user.management.enums;

public enum ActionCodeEnum {

    ADD,
    EDIT,
    DELETE,
    READ,
    REPORTING
    
}
