/*
 * Declares an empty public class with no fields or methods.
 */
package com.talvovo.app;

public class DataBindingTriggerClass {
}
