/*
 * Stand-in for Umeng's social sign-in SDK: a failed sign-in (the stand-in never fails).
 */
package com.umeng.socialize.exception;

public class SocializeException extends Exception {
}
