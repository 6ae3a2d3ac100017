package com.quariria.key.business.keycheck;

/** What to do with a shared key: freeze it (flag 1) or thaw it (flag 0). */
public enum FreezeAction {
    FREEZE_SHARED_KEY,
    THAW_SHARED_KEY
}
