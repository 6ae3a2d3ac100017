package com.quariria.key.business.keycheck;

/** The base of the SDK's key checks. */
public abstract class BaseKeyChecker {
}
