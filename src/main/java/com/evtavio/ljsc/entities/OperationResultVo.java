/*
 * Reports an operation outcome; Success is a boxed Boolean, so it stays null until set.
 */
package com.evtavio.ljsc.entities;

public class OperationResultVo {
    public Boolean Success;
    public String Message;
}
