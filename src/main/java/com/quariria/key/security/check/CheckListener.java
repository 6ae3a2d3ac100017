/*
 * Receives the outcome of the environment check chain; failures carry a risk code.
 */
package com.quariria.key.security.check;

public interface CheckListener {

    void onCheckPassed();

    void onCheckFailed(int riskCode);

}
