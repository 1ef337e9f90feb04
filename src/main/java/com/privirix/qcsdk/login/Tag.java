/*
 * Empty interface that declares no methods for its implementers.
 */
package com.privirix.qcsdk.login;

public interface Tag {
}
