/*
 * Names four operators: AND, OR, NULL and NOT.
 */
package com.galtetra.enums;

public enum Operator {
    AND, OR, NULL, NOT
}
