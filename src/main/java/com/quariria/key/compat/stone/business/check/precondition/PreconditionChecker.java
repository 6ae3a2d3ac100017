package com.quariria.key.compat.stone.business.check.precondition;

import android.content.Context;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.exception.QuaririaException;

/** Checks run before an SDK job: the first that fails gives its error, else check returns null. */
public class PreconditionChecker {
    private boolean requireInit;

    /** The checks before init: none of the SDK's state is required yet. */
    public PreconditionChecker getKeyChecker() {
        return this;
    }

    /** The SDK must be initialised (1010). */
    public PreconditionChecker prepare() {
        requireInit = true;
        return this;
    }

    /** Same as prepare for a command: a secure session needs an initialised SDK. */
    public PreconditionChecker verify() {
        requireInit = true;
        return this;
    }

    public QuaririaException check(Context context) {
        if (requireInit && (context == null || InitBusiness.getContext() == null)) {
            return new QuaririaException(1010);
        }
        return null;
    }
}
