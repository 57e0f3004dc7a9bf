/*
 * Declares an empty result type with no fields or methods.
 */
package com.velvonex.usercenter.api;

public class LogoutResult {
}
