/*
 * One probe strategy: checks with given parameters, returns outcome and elapsed time.
 */
package kd.ai.gai.flow.network;

public interface CheckNetwork {

    CheckResult check(CheckBean checkBean);

}
