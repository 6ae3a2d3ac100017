package com.nx.isuzu.activity

/**
 * Top-level, so shared process-wide and reset on process restart.
 */
var firstUsePin = true

var settingTime = 0
